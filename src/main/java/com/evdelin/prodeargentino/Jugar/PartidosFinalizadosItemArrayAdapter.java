/*
 * Binds a list of finished matches to RecyclerView rows that show both teams, the date and time,
 * the user's prediction, the final result, the points earned and any multiplier used. Each row has
 * a share icon. Clicking it snapshots that row as a PNG in the app cache and sends the image with
 * a hashtag text through an ACTION_SEND intent. The holder looks up the row's views once, so
 * binding only sets values from the Partido at that position.
 */
package com.evdelin.prodeargentino.Jugar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PartidosFinalizadosItemArrayAdapter extends RecyclerView.Adapter<PartidosFinalizadosItemArrayAdapter.PartidoFinalizadoViewHolder> {

    ViewGroup mParent;

    /**
     * Finds each row view once at creation, so binding does not repeat findViewById.
     */
    public static class PartidoFinalizadoViewHolder extends RecyclerView.ViewHolder {
        ImageView escudo_local;
        ImageView escudo_visitante;
        TextView nombre_local;
        TextView nombre_visitante;
        TextView fecha;
        TextView hora;
        TextView goles_local;
        TextView goles_visitante;
        TextView resultado;
        TextView puntos;
        ImageView comodin;
        ImageView compartir;

        public PartidoFinalizadoViewHolder(View itemView) {
            super(itemView);
            this.escudo_local = (ImageView) itemView.findViewById(R.id.jugar_finished_escudo_local);
            this.escudo_visitante = (ImageView) itemView.findViewById(R.id.jugar_finished_escudo_visitante);
            this.nombre_local = (TextView) itemView.findViewById(R.id.jugar_finished_nombre_local);
            this.nombre_visitante = (TextView) itemView.findViewById(R.id.jugar_finished_nombre_visitante);
            this.fecha = (TextView) itemView.findViewById(R.id.jugar_finished_fecha_partido);
            this.hora = (TextView) itemView.findViewById(R.id.jugar_finished_hora_partido);
            this.goles_local = (TextView) itemView.findViewById(R.id.jugar_finished_goles_local);
            this.goles_visitante = (TextView) itemView.findViewById(R.id.jugar_finished_goles_visitante);
            this.resultado = (TextView) itemView.findViewById(R.id.jugar_finished_resultado_final);
            this.puntos = (TextView) itemView.findViewById(R.id.jugar_finished_puntos_obtenidos);
            this.comodin = (ImageView) itemView.findViewById(R.id.jugar_finished_comodin);
            this.compartir = (ImageView) itemView.findViewById(R.id.share_match);

        }
    }

    /**
     * Backing list for the rows, kept by reference; each adapter position indexes straight into
     * it.
     */
    List<Partido> listaPartidosFinalizados;


    public PartidosFinalizadosItemArrayAdapter(List<Partido> listaPartidosFinalizados) {

        this.listaPartidosFinalizados = listaPartidosFinalizados;

    }

    @Override
    public PartidoFinalizadoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParent = parent;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.partido_finished_list_item, parent, false);
        return new PartidoFinalizadoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PartidoFinalizadoViewHolder holder, int position) {

        holder.escudo_local.setImageBitmap(listaPartidosFinalizados.get(position).getEscudoLocal());

        holder.escudo_visitante.setImageBitmap(listaPartidosFinalizados.get(position).getEscudoVisitante());

        holder.nombre_visitante.setText(listaPartidosFinalizados.get(position).getNombreVisitante());

        holder.nombre_local.setText(listaPartidosFinalizados.get(position).getNombreLocal());

        holder.fecha.setText(listaPartidosFinalizados.get(position).getFecha());

        holder.hora.setText(listaPartidosFinalizados.get(position).getHora());

        holder.goles_local.setText(listaPartidosFinalizados.get(position).getJugadaGolesLocalToDisplay());

        holder.goles_visitante.setText(listaPartidosFinalizados.get(position).getJugadaGolesVisitanteToDisplay());

        holder.resultado.setText(listaPartidosFinalizados.get(position).getResultado());

        holder.puntos.setText(listaPartidosFinalizados.get(position).puntosObtenidos());

        // The listener is set on every bind because holders are reused for other rows. It reads
        // holder.itemView at click time, so it captures whatever row the holder shows at that
        // moment.
        holder.compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = holder.itemView;
                // Gives the row the activity background for the capture and then restores the
                // transparent color, so the shared image is not see-through while the list row
                // stays transparent.
                view.setBackgroundResource(R.drawable.background_game_activity);
                share(view);
                view.setBackgroundColor(MyApplication.getAppContext().getResources().getColor(R.color.trans));
            }
        });


        // Comodin id "1" shows the duplicator icon and "2" shows the tripler; any other value
        // hides the icon. Visibility is set in every branch because a recycled holder may still
        // show the icon from an earlier row. INVISIBLE keeps the icon's space in the layout.
        if (listaPartidosFinalizados.get(position).getJugada().getComodin_id().equals("1")) {
            holder.comodin.setVisibility(View.VISIBLE);
            holder.comodin.setImageResource(R.drawable.duplicadorseleccionado);
        } else {
            if (listaPartidosFinalizados.get(position).getJugada().getComodin_id().equals("2")) {
                holder.comodin.setVisibility(View.VISIBLE);
                holder.comodin.setImageResource(R.drawable.triplicadorseleccionado);
            } else {
                holder.comodin.setVisibility(View.INVISIBLE);

            }
        }


    }

    @Override
    public int getItemCount() {
        return listaPartidosFinalizados.size();
    }

    private void share(View viewToBeCaptured) {

        // Turns on the drawing cache so getDrawingCache returns a bitmap of the view as drawn; the
        // cache stays enabled afterwards.
        viewToBeCaptured.setDrawingCacheEnabled(true);

        Bitmap bitmap = viewToBeCaptured.getDrawingCache();


        try {

            // The file goes in the app cache directory and is named from the bitmap's string form
            // plus ".png".
            File file = new File(MyApplication.getAppContext().getCacheDir(), bitmap + ".png");

            FileOutputStream fOut = new FileOutputStream(file);

            try {
                // PNG is lossless, so the quality value of 100 has no effect. The inner finally
                // closes the stream even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, Constants.hashtag);
            // The app's FileProvider serves the file, and the grant lets the receiving app read it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the FileProvider declared for the app, and the file
            // must lie in a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyApplication.getAppContext(), "com.evdelin.prodeargentino.fileprovider", file));
            intent.setType("image/png");

            MyApplication.getAppContext().startActivity(intent);

        } catch (Exception e) {

            // Any failure while writing or sending is only printed, so the tap then shows nothing
            // to the user.
            e.printStackTrace();

        }

    }

}
