/*
 * Two input helpers: a digits-only check and a conversion of server timestamps into the device's
 * time zone.
 */
package com.evdelin.prodeargentino.Data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InputFormats {

    //Solo digitos, al menos uno
    public static boolean isNumeric(String s) {
        // matches() needs the whole string to fit, so "" and "-1" give false and "12" gives true;
        // a null argument throws NullPointerException.
        return s.matches("[0-9]+");
    }

    //Pasa "yyyy-MM-dd HH:mm:ss" de la hora del servidor a la hora del dispositivo
    public static String ajustarDiferencia(String fechaYHora) {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone(Constants.serverTimeZone));
        try {
            Date fecha = formato.parse(fechaYHora);
            // Only the output zone changes between parse and format, so with the device three
            // hours ahead of the server the same pattern comes back three hours later; unparseable
            // text is returned unchanged.
            formato.setTimeZone(TimeZone.getDefault());
            return formato.format(fecha);
        } catch (ParseException e) {
            Log.d("myTag", "Fecha invalida en InputFormats.ajustarDiferencia() = " + fechaYHora);
            return fechaYHora;
        }
    }
}
