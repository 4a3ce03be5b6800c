/*
 * Holds one club of the game and starts fetching its crest as soon as the object is built, through
 * the shared Volley ImageLoader of ServerConnection. The listener fills the volatile bitmap field
 * when a response carries an image, so hasBitmap() turns true only then; a failed download is
 * reported to DataManager.errorGettingGameData() instead.
 */
package com.evdelin.prodeargentino.Data;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evdelin.prodeargentino.Server.ServerConnection;

public class Equipo {
    private final String id;
    private final String club;
    private final String pais_id;
    private final String escudo_url;
    /**
     * Volatile because the image listener writes it while other code polls it through hasBitmap()
     * and getBitmap(); it stays null until a non-null bitmap arrives.
     */
    private volatile Bitmap bitmap = null;

    public Equipo(String id, String club, String pais_id, String escudo_url) {
        this.id = id;
        this.club = club;
        this.pais_id = pais_id;
        this.escudo_url = escudo_url;

        //Se descarga el escudo, DataManager.checkData() espera a que esten todos
        ServerConnection.getInstance().getImageLoader().get(escudo_url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call back at once with isImmediate true and a null
                // bitmap while the download is still running, so the null check keeps the field
                // unset until the real image comes.
                if (response.getBitmap() != null) {
                    bitmap = response.getBitmap();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("myTag", "Error on Equipo escudo = " + error.toString());
                DataManager.getInstance().errorGettingGameData();
            }
        });
    }

    public String getNombre() {
        return club;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
