/*
 * Shows the matches of one journey as editable rows and keeps each match's score and wildcard
 * choice in the shared list of Partido objects. Each recycled row has four listeners that are
 * created once. onBindViewHolder points them at the row's current position, so a typed score or a
 * wildcard click is written to the match that row is showing. Wildcard ids are strings: "1" means
 * duplicador, "2" means triplicador, and any other value means none. The limits come from
 * Constants. After every wildcard click the remaining counts are recomputed over the whole list
 * and written to the two counter TextViews the fragment supplies.
 */
package com.evdelin.prodeargentino.Jugar;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.InputFormats;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

import java.util.List;

public class PartidosItemArrayAdapter extends RecyclerView.Adapter<PartidosItemArrayAdapter.PartidoViewHolder> {

    /**
     * The list is shared with the caller and changed in place by the listeners, and
     * TabJugarFragment sends it as matchesAdapter.listaPartidos; every per-match helper below
     * indexes into it by position.
     */
    List<Partido> listaPartidos;
    /**
     * These stay null until setContadoresComodines is called, and every wildcard click writes to
     * them through updateCantidadComodines, so the setter has to be called before the rows can be
     * clicked.
     */
    TextView mcantidadDuplicadores;
    TextView mcantidadTriplicadores;

    public PartidosItemArrayAdapter(List<Partido> listaPartidos) {
        this.listaPartidos = listaPartidos;
    }

    @Override
    public PartidoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so layout params resolve.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.partido_list_item, viewGroup, false);
        // Every holder gets its own listener instances for its whole life; they are never
        // recreated, only retargeted in onBindViewHolder, so one listener serves whichever match
        // the recycled row currently shows.
        PartidoViewHolder pvh = new PartidoViewHolder(v, new GolesLocalEditTextListener(), new GolesVisitanteEditTextListener(),
                new ComodinDuplicadorListener(), new ComodinTriplicadorListener());
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PartidoViewHolder viewHolder, final int i) {

        viewHolder.escudo_local.setImageBitmap(listaPartidos.get(i).getEscudoLocal());
        viewHolder.escudo_visitante.setImageBitmap(listaPartidos.get(i).getEscudoVisitante());
        viewHolder.nombre_visitante.setText(listaPartidos.get(i).getNombreVisitante());
        viewHolder.nombre_local.setText(listaPartidos.get(i).getNombreLocal());
        viewHolder.fecha.setText(listaPartidos.get(i).getFecha());
        viewHolder.hora.setText(listaPartidos.get(i).getHora());
        // The positions must be updated before the two setText calls below, because setText fires
        // the TextWatchers; if the order were reversed, the new match's displayed score would be
        // written into the previously bound match.
        viewHolder.mGolesLocalEditTextListener.updatePosition(i);
        viewHolder.mGolesVisitanteEditTextListener.updatePosition(i);
        viewHolder.goles_local.setText(listaPartidos.get(i).getJugadaGolesLocalToDisplay());
        viewHolder.goles_visitante.setText(listaPartidos.get(i).getJugadaGolesVisitanteToDisplay());
        // Each wildcard listener gets both images so that selecting one wildcard can switch the
        // other one's image to unselected on the same row.
        viewHolder.mComodinDuplicadorListener.updatePosition(i, viewHolder.duplicador,viewHolder.triplicador);
        viewHolder.mComodinTriplicadorListener.updatePosition(i, viewHolder.triplicador,viewHolder.duplicador);

        // Setting comodines
        if (!listaPartidos.get(i).getJugada().getComodin_id().equals("0")){
            if (listaPartidos.get(i).getJugada().getComodin_id().equals("1")){
                    viewHolder.duplicador.setImageResource(R.drawable.duplicadorseleccionado);
                    viewHolder.triplicador.setImageResource(R.drawable.triplicadorsinseleccionar);
            } else if (listaPartidos.get(i).getJugada().getComodin_id().equals("2")) {
                    viewHolder.triplicador.setImageResource(R.drawable.triplicadorseleccionado);
                    viewHolder.duplicador.setImageResource(R.drawable.duplicadorsinseleccionar);
            } else {
                viewHolder.duplicador.setImageResource(R.drawable.duplicadorsinseleccionar);
                viewHolder.triplicador.setImageResource(R.drawable.triplicadorsinseleccionar);
            }
        } else {
            viewHolder.duplicador.setImageResource(R.drawable.duplicadorsinseleccionar);
            viewHolder.triplicador.setImageResource(R.drawable.triplicadorsinseleccionar);
        }


    }

    @Override
    public int getItemCount() {
        return listaPartidos.size();
    }

    /**
     * Sets the layouts that display the amount of available combos
     */
    public void setContadoresComodines (TextView cantidadDuplicadores, TextView cantidadTriplicadores){
        mcantidadDuplicadores = cantidadDuplicadores;
        mcantidadTriplicadores = cantidadTriplicadores;
    }

    // Return if all the results have been loaded
    private boolean todosLosResultadosCargados(){
        boolean resultado = true;
        for (int i = 0; i < listaPartidos.size(); i++) {
            if (!listaPartidos.get(i).completoParaEnviar()) {
                resultado = false;
                break;
            }
        }
        return resultado;
    }

    // return if there are available combos to use
    private boolean comodinesSinUsar(){
        int duplicadores = 0;
        int triplicadores = 0;
        for (int i = 0; i < listaPartidos.size(); i++) {
            if (listaPartidos.get(i).getJugada().getComodin_id().equals("1")) {
                duplicadores++;
            } else if (listaPartidos.get(i).getJugada().getComodin_id().equals("2")){
                triplicadores++;
            }
        }
        if (duplicadores < Constants.CANTIDAD_DUPLICADORES_VALIDOS || triplicadores < Constants.CANTIDAD_TRIPLICADORES_VALIDOS ){
            return true;
        } else {
            return false;
        }
    }

    //If there are combos available, returns true, else returns false
    private boolean sePuedeAgregarComodin(String comodin_id){
        boolean resultado = true;
        int comodines = 0;
        for (int i = 0; i < listaPartidos.size(); i++) {
            if (listaPartidos.get(i).getJugada().getComodin_id().equals(comodin_id)) {
                comodines++;
            }
        }
        if (comodin_id.equals("1")) {
            if ( comodines < Constants.CANTIDAD_DUPLICADORES_VALIDOS ) {
                resultado = true;
            } else {
                resultado = false;
            }
        } else if (comodin_id.equals("2")){
            if (  comodines < Constants.CANTIDAD_TRIPLICADORES_VALIDOS ) {
                resultado = true;
            } else {
                resultado = false;
            }
        }
        return resultado;
    }

    /**
     * Remaining is the limit minus the uses counted across all matches, shown as ": n"; with a
     * limit of 3 and one match on "2", the triplicador counter reads ": 2".
     */
    private void updateCantidadComodines() {
        int duplicadores = 0;
        int triplicadores = 0;
        for (int i = 0; i < listaPartidos.size(); i++) {
            if (listaPartidos.get(i).getJugada().getComodin_id().equals("1")) {
                duplicadores++;
            } else if (listaPartidos.get(i).getJugada().getComodin_id().equals("2")){
                triplicadores++;
            }
        }
        duplicadores = Constants.CANTIDAD_DUPLICADORES_VALIDOS - duplicadores;
        triplicadores = Constants.CANTIDAD_TRIPLICADORES_VALIDOS - triplicadores;
        mcantidadDuplicadores.setText(": " + duplicadores);
        mcantidadTriplicadores.setText(": " + triplicadores);
    }

    /**
     * Caches the row's views and the four listeners so onBindViewHolder can retarget them without
     * another findViewById.
     */
    public static class PartidoViewHolder extends RecyclerView.ViewHolder {

        ImageView escudo_local;
        ImageView escudo_visitante;
        TextView nombre_local;
        TextView nombre_visitante;
        TextView fecha;
        TextView hora;
        EditText goles_local;
        EditText goles_visitante;
        ImageView duplicador;
        ComodinDuplicadorListener mComodinDuplicadorListener;
        ImageView triplicador;
        ComodinTriplicadorListener mComodinTriplicadorListener;
        GolesLocalEditTextListener mGolesLocalEditTextListener;
        GolesVisitanteEditTextListener mGolesVisitanteEditTextListener;

        public PartidoViewHolder(View itemView, GolesLocalEditTextListener golesLocalEditTextListener,
                                 GolesVisitanteEditTextListener golesVisitanteEditTextListener,
                                 ComodinDuplicadorListener comodinDuplicadorListener,
                                 ComodinTriplicadorListener comodinTriplicadorListener) {
            super(itemView);

            escudo_local = (ImageView) itemView.findViewById(R.id.jugar_escudo_local);
            escudo_visitante = (ImageView) itemView.findViewById(R.id.jugar_escudo_visitante);
            nombre_local = (TextView) itemView.findViewById(R.id.jugar_nombre_local);
            nombre_visitante = (TextView) itemView.findViewById(R.id.jugar_nombre_visitante);
            fecha = (TextView) itemView.findViewById(R.id.jugar_fecha_partido);
            hora = (TextView) itemView.findViewById(R.id.jugar_hora_partido);

            goles_local = (EditText) itemView.findViewById(R.id.jugar_goles_local);
            goles_visitante = (EditText) itemView.findViewById(R.id.jugar_goles_visitante);

            duplicador = (ImageView) itemView.findViewById(R.id.jugar_comodin_duplicador);
            // Click and text listeners are attached here, once per holder, which is why they are
            // later moved by position rather than replaced.
            duplicador.setOnClickListener(comodinDuplicadorListener);
            mComodinDuplicadorListener = comodinDuplicadorListener;

            triplicador = (ImageView) itemView.findViewById(R.id.jugar_comodin_triplicador);
            triplicador.setOnClickListener(comodinTriplicadorListener);
            mComodinTriplicadorListener = comodinTriplicadorListener;

            mGolesLocalEditTextListener = golesLocalEditTextListener;
            goles_local.addTextChangedListener(golesLocalEditTextListener);

            mGolesVisitanteEditTextListener = golesVisitanteEditTextListener;
            goles_visitante.addTextChangedListener(golesVisitanteEditTextListener);

    }
    }

    /**
     * Click handler for a row's duplicador; status records whether the bound match held "1" at the
     * last bind or click.
     */
    private class ComodinDuplicadorListener implements View.OnClickListener {
        private int position;
        private ImageView comodin;
        private ImageView triplicador;
        private boolean status;

        public void updatePosition(int position, ImageView comodin, ImageView triplicador) {
            this.position = position;
            this.comodin = comodin;
            this.triplicador = triplicador;
            // Derives status from the model on every bind, so a recycled row never carries over
            // the previous match's selection.
            if (listaPartidos.get(position).getJugada().getComodin_id().equals("1")){
                status = true;
            } else status = false;
        }

        @Override
        public void onClick(View v) {
            // Deselecting needs both the cached status and the current id to be "1"; otherwise the
            // click is treated as a request to select.
            if (status && listaPartidos.get(position).getJugada().getComodin_id().equals("1")){
                comodin.setImageResource(R.drawable.duplicadorsinseleccionar);
                listaPartidos.get(position).getJugada().setComodinId("0");
                status = false;
            } else if (sePuedeAgregarComodin("1")) {
                comodin.setImageResource(R.drawable.duplicadorseleccionado);
                triplicador.setImageResource(R.drawable.triplicadorsinseleccionar);
                listaPartidos.get(position).getJugada().setComodinId("1");
                status = true;
            } else {
                // At the limit nothing in the model changes, but the counters are still refreshed
                // below.
                MyApplication.getInstance().sendToastErrorTooManyJokers();
            }
            updateCantidadComodines();
        }
    }

    /**
     * Mirror of ComodinDuplicadorListener for id "2", clearing the duplicador image when it
     * selects.
     */
    private class ComodinTriplicadorListener implements View.OnClickListener{
        private int position;
        private ImageView comodin;
        private ImageView duplicador;
        private boolean status;

        public void updatePosition(int position, ImageView comodin, ImageView duplicador) {
            this.position = position;
            this.comodin = comodin;
            this.duplicador = duplicador;
            if (listaPartidos.get(position).getJugada().getComodin_id().equals("2")){
                status = true;
            } else status = false;
        }

        @Override
        public void onClick(View v) {
            if (status && listaPartidos.get(position).getJugada().getComodin_id().equals("2")){
                comodin.setImageResource(R.drawable.triplicadorsinseleccionar);
                listaPartidos.get(position).getJugada().setComodinId("0");
                status = false;
            } else if (sePuedeAgregarComodin("2")) {
                comodin.setImageResource(R.drawable.triplicadorseleccionado);
                duplicador.setImageResource(R.drawable.duplicadorsinseleccionar);
                listaPartidos.get(position).getJugada().setComodinId("2");
                status = true;
            } else {
                MyApplication.getInstance().sendToastErrorTooManyJokers();
            }
            updateCantidadComodines();
        }
    }

    /**
     * Writes the typed home score into the bound match on every change; the before and after hooks
     * are left empty.
     */
    private class GolesLocalEditTextListener implements TextWatcher {
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // A numeric score is stored, and then a static flag in Constants, shared by every
            // adapter, makes sure the use-your-wildcards alert is shown only once while all
            // results are filled in and wildcards remain; any change that leaves that state clears
            // the flag so the alert can appear again.
            if (InputFormats.isNumeric(charSequence.toString())){
                listaPartidos.get(position).setJugadaGolesLocal(Integer.parseInt(charSequence.toString()));
                if (todosLosResultadosCargados() && comodinesSinUsar()) {
                    if (!Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO) {
                        MyApplication.getInstance().sendAlertToUseJokers();
                        Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = true;
                    }
                } else Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = false;
            } else {
                // Text that isNumeric rejects is stored as -1 instead of a score.
                listaPartidos.get(position).setJugadaGolesLocal(-1);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Same as the home-score watcher but for the away score, with the same alert flag logic.
     */
    private class GolesVisitanteEditTextListener implements TextWatcher {
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (InputFormats.isNumeric(charSequence.toString())){
                listaPartidos.get(position).setJugadaGolesVisitante(Integer.parseInt(charSequence.toString()));
                if (todosLosResultadosCargados() && comodinesSinUsar()) {
                    if (!Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO) {
                        MyApplication.getInstance().sendAlertToUseJokers();
                        Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = true;
                    }
                } else Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = false;
            } else {
                listaPartidos.get(position).setJugadaGolesVisitante(-1);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}
