/*
 * Renders RankingItem rows from ranking_list_item, filling in the name, points, a rank label and
 * the profile picture, and highlighting the signed-in user. Because row views are recycled, each
 * call sets every text, the picture id and the background again rather than relying on what a
 * reused view already shows.
 */
package com.evdelin.prodeargentino.Ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.R;

import java.util.List;

/**
 * el adaptador para el listado de RankingItem
 * por cada vista coloca los datos de los RankingItems
 * y los sets con las vistas
  */

public class RankingItemArrayAdapter extends ArrayAdapter<RankingItem> {

    public RankingItemArrayAdapter(Context context, List<RankingItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Obtener el inflater
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItemView = convertView;

        if (convertView == null) {
            // Si view es null crear view
            listItemView = inflater.inflate(R.layout.ranking_list_item, parent, false);
        }

        // referencias a las cajas de textos
        TextView nombre = (TextView) listItemView.findViewById(R.id.ranking_list_item_nombre);
        TextView puntos = (TextView) listItemView.findViewById(R.id.ranking_list_item_puntos);

        TextView posicion = (TextView) listItemView.findViewById(R.id.ranking_list_item_position);

        ProfilePictureView foto_perfil = (ProfilePictureView) listItemView.findViewById(R.id.ranking_list_item_foto);

        RankingItem item = getItem(position);

        nombre.setText(item.getNombre());
        puntos.setText(item.getPuntos());
        // The rank label comes from the row's place in the list, not from RankingItem's posicion,
        // so position 0 shows "1°" and the order of the supplied list decides the ranks.
        posicion.setText((position+1)+"°");

        foto_perfil.setProfileId(item.getProfileId());
        foto_perfil.setPresetSize(-1);

        // Resaltar usuario
        if(DataManager.getInstance().getCurrentUser().getId().equals(item.getProfileId())) {
            RelativeLayout layout = (RelativeLayout)listItemView.findViewById(R.id.ranking_list_item_layout);
            layout.setBackgroundResource(R.color.yellow);
        } else {
            RelativeLayout layout = (RelativeLayout)listItemView.findViewById(R.id.ranking_list_item_layout);
            layout.setBackgroundResource(R.color.trans);
        }

        return listItemView;
    }
}
