/*
 * Binds each Estadistica to an estadisticas_list_item row, writing its description and value into
 * two text views and tinting the row by its calificacion. getView reuses the row view the list
 * recycles when there is one and inflates a new row only when there is not.
 */
package com.evdelin.prodeargentino.Perfil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelin.prodeargentino.R;

import java.util.List;

public class EstadisticaArrayAdapter extends ArrayAdapter<Estadistica> {

    public EstadisticaArrayAdapter(Context context, List<Estadistica> objects) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // the base class never builds rows itself.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItemView = convertView;

        if (convertView == null) {
            // Inflating with attachToRoot false lets the ListView add the row itself while the row
            // still gets the parent's layout params.
            listItemView = inflater.inflate(R.layout.estadisticas_list_item, parent, false);
        }

        TextView descripcion = (TextView) listItemView.findViewById(R.id.estadistica_list_item_descripcion);
        TextView valor = (TextView) listItemView.findViewById(R.id.estadistica_list_item_valor);

        Estadistica item = getItem(position);

        descripcion.setText(item.getDescripcion());
        valor.setText(item.getValor());

        // Calificacion 1 paints the row red, 2 yellow and 3 light green; any other value sets no
        // background in this method.
        if (item.getCalificacion() == 1){
            RelativeLayout layout = (RelativeLayout)listItemView.findViewById(R.id.estadistica_list_item_layout);
            layout.setBackgroundResource(R.color.buttonRedPressed);
        } else if (item.getCalificacion() == 2){
            RelativeLayout layout = (RelativeLayout)listItemView.findViewById(R.id.estadistica_list_item_layout);
            layout.setBackgroundResource(R.color.yellowStrong);
        } else if (item.getCalificacion() == 3){
            RelativeLayout layout = (RelativeLayout)listItemView.findViewById(R.id.estadistica_list_item_layout);
            layout.setBackgroundResource(R.color.lightgreen);
        }

        return listItemView;
    }
}
