/*
 * Acts as the single shared gateway to the game server. It owns one Volley request queue and image
 * loader and issues each HTTP call the app makes, handing parsed responses or failures to
 * DataManager and login state to Permissions. Volley carries the login POST and the JSON GET
 * requests, while the user and notification-setting uploads go through OkHttp, started from
 * AsyncTasks. Every request retries by calling its own method again, using one counter field per
 * request type that is reset on success or once Constants.timesToRetry is reached. The instance
 * must be created after MyApplication.onCreate, because the constructor needs the stored
 * application context.
 */
package com.evdelin.prodeargentino.Server;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Data.Jugada;
import com.evdelin.prodeargentino.Data.Usuario;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection {

    private static ServerConnection instance = null;

    /**
     * Retry counters belong to a request type, not to a single call, so two overlapping calls of
     * the same kind share and advance one counter.
     */
    private int loginAppTries = 0;
    private int sendUserTries = 0;
    int sendConfigTries = 0;
    private int allGameDataTries = 0;
    private int teamInfoTries = 0;
    private int getAllTeamsInfoTries = 0;
    private int sendResultsTries = 0;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Needs MyApplication.getAppContext() to be set already. The cache does not override
     * LruCache.sizeOf, so maxCacheSize counts bitmaps, not bytes, and the least recently used URL
     * is dropped once that count is exceeded.
     */
    private ServerConnection() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            mCache = new LruCache<String, Bitmap>(Constants.maxCacheSize);

                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static ServerConnection getInstance() {
        if (instance == null) {
            instance = new ServerConnection();
        }
        return instance;
    }


    //Getters de las variables globales de conexión
    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    // Permiso con el servidor, accediendo al id y secret de la aplicación.
    public void loginApp() {

        mRequestQueue = getmRequestQueue();

        // Posts the app's credentials as a form body. On success, the raw response string goes to
        // DataManager.setAppLogged, and Permissions is marked authorized and no longer trying.
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, Constants.urlServer + "/api/v1/iniciarSesion", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Permissions.getInstance().setLoginAuthorized(true);
                Permissions.getInstance().setLoginTryingToAuth(false);
                loginAppTries = 0;

                DataManager.getInstance().setAppLogged(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("myTag", "Error on ServerConnection.loginApp() = " + error.toString());

                Permissions.getInstance().setLoginAuthorized(false);
                // The counter is checked before it is incremented, so this request gets one more
                // attempt than the others. With timesToRetry at 3, it is sent up to four times
                // (counter 0, 1 and 2 retry, 3 stops), after which tryingToAuth is cleared and
                // authorization stays false.
                if (loginAppTries < Constants.timesToRetry) {

                    Permissions.getInstance().setLoginTryingToAuth(true);

                    loginAppTries++;
                    loginApp();

                } else {

                    Permissions.getInstance().setLoginTryingToAuth(false);

                    loginAppTries = 0;

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", "YOUR_APP_EMAIL");
                params.put("password", "YOUR_APP_PASSWORD");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // The request is only queued here. Volley sends it on its own network threads and calls
        // the listeners on the main thread.
        mRequestQueue.add(sr);

    }

    //////////////////////////////////////////////PEDIDOS HTTP//////////////////////////////////////////////

    //Logueando usuario de facebook
    //POST: recibe id, email, name, gender, locale y age_range
    public void sendUser(Usuario currentUser) {
        // Copies the user's fields into a task whose background step only enqueues an OkHttp call.
        // The outcome arrives on OkHttp's callback thread, not through the AsyncTask.
        new SendUserTask(currentUser.getId(),
                currentUser.getEmail(),
                currentUser.getName(),
                currentUser.getGender(),
                currentUser.getLocale(),
                currentUser.getAge_range(),
                currentUser).execute();
    }

    //enviando las configuraciones guardadas en las preferences del usuario
    //POST: recibe id, tiempo antes de la finalización para avisar (en horas), si avisa cuando carga el partido [1/0], cuando hay nueva jornada [1/0]
    public void sendConfigs(Usuario currentUser) {
        // Missing preferences fall back to '1' hour and both notices enabled. The two booleans are
        // sent as the strings '1' or '0'.
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        String journeyIsFinishing = getPrefs.getString("notifications_before_ending", "1");
        boolean matchIsLoaded = getPrefs.getBoolean("notifications_when_get_points", true);
        boolean newJourney = getPrefs.getBoolean("notifications_when_can_play", true);

        String matchLoadedStr = "";
        if (matchIsLoaded) {
            matchLoadedStr = "1";
        } else {
            matchLoadedStr = "0";
        }

        String newJourneyStr = "";
        if (newJourney) {
            newJourneyStr = "1";
        } else {
            newJourneyStr = "0";
        }

        new SendConfigsTask(currentUser.getId(), journeyIsFinishing, matchLoadedStr, newJourneyStr, currentUser).execute();
    }

    //recibiendo el diccionario con la información completa del juego
    //GET: recibe el facebook_id del usuario
    public void getAllGameData(final Usuario currentUser) {

        mRequestQueue = getmRequestQueue();

        // Builds a query such as ...?facebook_id=123. An empty id is sent as facebook_id=0 by
        // addParam.
        String url = Constants.urlServer + "/api/v1/futboler0Arg" + Constants.urlGetAllGameData + "?" +
                addParam("facebook_id", currentUser.getId());
        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                allGameDataTries = 0;

                DataManager.getInstance().setGameData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("myTag", "Error on ServerConnection.getAllGameData() = " + error.toString());

                // The counter is incremented before the check, so with timesToRetry at 3 the
                // request is sent three times in total (counter 1 and 2 retry, 3 gives up). Then
                // DataManager.errorGettingGameData is called and the counter is reset for the next
                // call.
                allGameDataTries++;
                if (allGameDataTries < Constants.timesToRetry) {

                    getAllGameData(currentUser);

                } else {

                    allGameDataTries = 0;

                    DataManager.getInstance().errorGettingGameData();
                }

            }
        });

    mRequestQueue.add(jor);
}

//Obtener un equipo en particular
    //GET: recibiendo su id
    public void getTeamInfo(final String teamId) {

        mRequestQueue = getmRequestQueue();

        String url = Constants.urlServer + "/api/v1/futboler0Arg" + Constants.urlGetTeamById + "?" +
                addParam("equipo_id", teamId);
        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                teamInfoTries = 0;

                //TODO devolver la info del equipo a quien la esté pidiendo
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("myTag", "Error on ServerConnection.getTeamInfo() = " + error.toString());

                teamInfoTries++;
                if (teamInfoTries < Constants.timesToRetry) {

                    getTeamInfo(teamId);

                } else {

                    teamInfoTries = 0;

                }

            }
        });

        mRequestQueue.add(jor);
    }

    //Obtener la lista completa de equipos del sistema
    //GET: sin parámetros
    public void getAllTeamsInfo() {

        mRequestQueue = getmRequestQueue();

        String url = Constants.urlServer + "/api/v1/futboler0Arg" + Constants.urlGetAllTeamsData;
        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                getAllTeamsInfoTries = 0;

                // The whole teams JSON object is handed to DataManager unchanged, after the
                // counter has been reset.
                DataManager.getInstance().setAllTeamsData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("myTag", "Error on ServerConnection.getAllTeamsInfo() = " + error.toString());

                getAllTeamsInfoTries++;
                if (getAllTeamsInfoTries < Constants.timesToRetry) {

                    getAllTeamsInfo();

                } else {

                    getAllTeamsInfoTries = 0;

                    // A failure here is reported through the same errorGettingGameData callback as
                    // a failed game-data request, so the callback alone does not show which
                    // request failed.
                    DataManager.getInstance().errorGettingGameData();
                }

            }
        });

        mRequestQueue.add(jor);
    }

    //enviando los resultados del juego para la jornada
    //GET: recibe la lista de jugadas, el id de la jornada a enviar, y el id del usuario que las envía, y setea los resultados para ese jugador, en esa jornada
    public void sendResults(final List<Jugada> jugadas, final String jornada_id, final String usuario_id) {

        mRequestQueue = getmRequestQueue();

        // Everything, including every prediction, travels in the GET query string: jornada_id,
        // usuario_id, then four results[i][j] pairs per jugada from encodeJugadas.
        String url = Constants.urlServer + "/api/v1/futboler0Arg" + Constants.urlSendResultsForJourney + "?" +
                addParam("jornada_id", jornada_id) + "&" +
                addParam("usuario_id", usuario_id) + "&" +
                encodeJugadas(jugadas);

        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                sendResultsTries = 0;

                // A reply without a boolean 'result' field counts as false, and okSendingResults
                // receives the sent jugadas either way. Only network or HTTP errors take the retry
                // path.
                Boolean result = false;
                try {
                    result = response.getBoolean("result");
                } catch (JSONException e) {
                    result = false;
                }

                DataManager.getInstance().okSendingResults(result, jugadas);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("myTag", "Error on ServerConnection.sendResults() = " + error.toString());

                sendResultsTries++;
                if (sendResultsTries < Constants.timesToRetry) {

                    sendResults(jugadas, jornada_id, usuario_id);

                } else {

                    sendResultsTries = 0;

                    // After the last attempt, errorOnSendingResults is called, and the counter is
                    // reset so the next sendResults starts again from zero.
                    DataManager.getInstance().errorOnSendingResults();
                }

            }
        });

        mRequestQueue.add(jor);
    }

    /**
     * Holds the user's field values as they were when sendUser ran. The Usuario itself is kept so
     * a retry can call sendUser again, which reads the fields afresh.
     */
    private class SendUserTask extends AsyncTask<String, String, String> {

        String facebookId;
        String email;
        String name;
        String gender;
        String locale;
        String age_range;
        Usuario user;

        public SendUserTask(String facebook_id, String email, String name, String gender, String locale, String age_range, Usuario user) {
            super();
            this.facebookId = facebook_id;
            this.email = email;
            this.name = name;
            this.gender = gender;
            this.locale = locale;
            this.age_range = age_range;
            this.user = user;
        }

        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            RequestBody formBody = new FormBody.Builder()
                    .add("facebook_id", facebookId)
                    .add("email", email)
                    .add("name", name)
                    .add("gender", gender)
                    .add("locale", locale)
                    .add("age_range", age_range)
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.urlServer + "/api/v1/futboler0Arg/setFacebookUser")
                    .post(formBody)
                    .build();

            // enqueue returns at once and the callbacks run on an OkHttp worker thread, so
            // doInBackground finishes before the request does and returns null.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    Log.d("myTag", "Error on ServerConnection.sendUser() = " + e.toString());

                    sendUserTries++;
                    if (sendUserTries < Constants.timesToRetry) {

                        sendUser(user);

                    } else {

                        sendUserTries = 0;
                    }

                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {

                    // Any status other than 200 is treated like a network failure and shares the
                    // same counter and limit. The body is closed in both branches, which releases
                    // the response.
                    if (response.code() != 200) {
                        response.body().close();

                        Log.d("myTag", "Response code != 200 on ServerConnection.sendUser()");

                        sendUserTries++;
                        if (sendUserTries < Constants.timesToRetry) {

                            sendUser(user);

                        } else {

                            sendUserTries = 0;
                        }

                    } else {

                        response.body().close();

                        sendUserTries = 0;
                    }

                }
            });

            return null;
        }

    }

    /**
     * Follows the same pattern as SendUserTask, posting the three notification settings keyed by
     * the Facebook id. Retries go back through sendConfigs, which reads the preferences again.
     */
    private class SendConfigsTask extends AsyncTask<String, String, String> {

        String facebookId;
        String journeyIsFinishing;
        String matchLoaded;
        String newJourney;
        Usuario user;

        public SendConfigsTask(String facebook_id, String journeyIsFinishing, String matchLoaded, String newJourney, Usuario user) {
            super();
            this.facebookId = facebook_id;
            this.journeyIsFinishing = journeyIsFinishing;
            this.matchLoaded = matchLoaded;
            this.newJourney = newJourney;
            this.user = user;
        }

        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            RequestBody formBody = new FormBody.Builder()
                    .add("facebook_id", facebookId)
                    .add("horas_antes_del_cierre", journeyIsFinishing)
                    .add("cuando_finaliza_partido", matchLoaded)
                    .add("cuando_hay_nueva_jornada", newJourney)
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.urlServer + "/api/v1/futboler0Arg" + Constants.urlSetNotificationsConfig)
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    Log.d("myTag", "Error on ServerConnection.sendConfigs() = " + e.toString());

                    sendConfigTries++;
                    if (sendConfigTries < Constants.timesToRetry) {

                        sendConfigs(user);

                    } else {

                        sendConfigTries = 0;
                    }

                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {

                    // As in SendUserTask, a non-200 status retries through sendConfigs until
                    // sendConfigTries reaches timesToRetry. The counter is then reset and nothing
                    // is reported to the caller.
                    if (response.code() != 200) {
                        response.body().close();

                        Log.d("myTag", "Response code != 200 on ServerConnection.sendConfigs()");

                        sendConfigTries++;
                        if (sendConfigTries < Constants.timesToRetry) {

                            sendConfigs(user);

                        } else {

                            sendConfigTries = 0;
                        }

                    } else {

                        response.body().close();

                        sendConfigTries = 0;
                    }

                }
            });

            return null;
        }

    }

    /**
     * Builds one key=value pair with the value inserted as given. An empty value becomes '0', so
     * addParam("usuario_id", "") gives usuario_id=0. A null value throws NullPointerException at
     * length().
     */
    private String addParam(String key, String value) {
        if (value.length() == 0) {
            value = "0";
        }
        return key + "=" + value;
    }

    /**
     * Replaces every space with an underscore, so 'Boca Juniors' becomes 'Boca_Juniors'. All other
     * characters are left as they are.
     */
    private String removeSpaces(String string) {
        return string.replace(" ", "_");
    }

    /**
     * Flattens each jugada into four indexed params from getIndexForRequest(0..3), joined by '&'.
     * Two jugadas give results[0][0] through results[1][3], eight pairs in all. The last character
     * is cut to drop the trailing '&', so the list must not be empty, since substring(0, -1) would
     * throw.
     */
    private String encodeJugadas(List<Jugada> jugadas) {
        String s = "";
        for (int i = 0; i < jugadas.size(); i++) {
            for (int j = 0; j < 4; j++) {
                s = s + addParam("results[" + i + "][" + j + "]", jugadas.get(i).getIndexForRequest(j));
                s = s + "&";
            }
        }
        return s.substring(0, s.length() - 1);
    }
}
