package com.evdelin.prodeargentino.Login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Game.GameActivity;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;
import com.evdelin.prodeargentino.Server.Permissions;
import com.evdelin.prodeargentino.Server.ServerConnection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Login screen that gates the game on a Facebook profile. Continue runs a Graph "me" request, asks
 * the server to log in, polls for its authorization, loads game data and then opens GameActivity.
 */
public class LoginFragment extends Fragment {
    /**
     * Shared login state: null means no Facebook profile. It is written by the profile tracker,
     * refresh() and displayWelcomeMessage(), and read by the continue button and the login poller.
     */
    public static Profile staticProfile = null;

    private TextView mTextDetails;
    private Button mButtonToContinue;
    private ProgressBar mProgressBar;

    private Thread tToSetText = null;
    private Thread tToLogin = null;

    private JSONObject mJsonObject;

    private CallbackManager mCallbackManager;

    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;

    // Callback from Facebook
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken token = loginResult.getAccessToken();
            // La actividad se refresca con el boton del login de Facebook
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("myTag", "Error en login de Facebook: " + exception.toString());
            MyApplication.getInstance().sendToastConnectionError();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before the CallbackManager and the trackers below are
        // created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        // Obtengo las credenciales de la cuenta
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                staticProfile = currentProfile;
            }
        };

        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        // Clave para el login con facebook
        try {
            // Logs one Base64 "SHA" (SHA-1) digest per signing certificate, as the key hash
            // Facebook login is configured with. Failures are only logged and do not stop the
            // fragment.
            PackageInfo info = MyApplication.getAppContext().getPackageManager().getPackageInfo(
                    "com.evdelin.prodeargentino",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("myTag", "KEY:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("myTag", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("myTag", e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextDetails = (TextView) view.findViewById(R.id.text_details);
        // Started as soon as the view exists so the welcome text follows the profile without
        // waiting for onResume.
        createThreadToSetText(); // Recibira el nombre de usuario cuando se loguee

        mProgressBar = (ProgressBar) view.findViewById(R.id.loginProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);

        mButtonToContinue = (Button) view.findViewById(R.id.login_button_to_continue);

        // Comienza el juego al clickear el boton continuar
        mButtonToContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Si el usuario esta logueado obtengo los datos de su perfil
                if (staticProfile != null) {

                    mProgressBar.setVisibility(View.VISIBLE);

                    GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() == null) {

                                mProgressBar.setVisibility(View.VISIBLE);

                                mJsonObject = object;

                                // Preparo la autorizacion del login para esperar la respuesta del servidor
                                Permissions.getInstance().resetLoginPermissions();

                                ServerConnection.getInstance().loginApp();

                                // The Graph callback runs on the main thread, so this Handler
                                // posts to it. Polling starts 200 ms after loginApp() is called.
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        createThreadToLogin();
                                    }
                                }, 200);
                            } else {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                Log.d("myTag", "Error on GraphRequest() = " + response.getError());
                                MyApplication.getInstance().sendToastConnectionError();
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    // These fields are what the login poller copies into DataManager. optString()
                    // yields an empty string for any field the response lacks.
                    bundle.putString("fields", "id,name,email,gender,locale,age_range");
                    graphRequest.setParameters(bundle);
                    graphRequest.executeAsync();
                } else {
                    // Si el usuario no esta logueado, un toast le aclara que es necesario que se loguee para poder continuar
                    MyApplication.getInstance().sendToastLoginToContinue();
                }
            }
        });

        LoginButton btnFacebookLogin = (LoginButton) view.findViewById(R.id.login_button);
        btnFacebookLogin.setReadPermissions("user_photos", "user_friends", "email", "user_birthday", "public_profile", "user_location");
        // Routes the login result to this fragment's onActivityResult, which must forward it to
        // mCallbackManager for mCallback to fire.
        btnFacebookLogin.setFragment(this);
        btnFacebookLogin.registerCallback(mCallbackManager, mCallback);

        checkPreviousActivity();
    }

    /**
     * Called from both onViewCreated and onResume. Clearing the flag before the click makes only
     * the first call continue automatically.
     */
    private void checkPreviousActivity() {
        // Si esta abriendo la activity a traves de una notificacion se continua automaticamente el juego
        if (DataManager.getInstance().comeFromNotification()) {
            refresh(); // Es un workaround para que detecte el profile ya logueado y active el boton para continuar
            DataManager.getInstance().setComeFromNotification(false);

            // Como esta logueado el usuario, se llama al click para ir a la siguiente Activity
            mButtonToContinue.callOnClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop nulls the reference, so returning to the screen starts a new text poller.
        if (tToSetText == null) {
            createThreadToSetText();
        }
        // Updates the text at once instead of waiting for the first 300 ms tick.
        refresh();

        checkPreviousActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the text poller stops here. The login poller goes on waiting for the server's
        // answer while the screen is away, and stopThreads() in onDestroyView ends it.
        if (tToSetText != null) {
            tToSetText.interrupt();
            tToSetText = null;
        }
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopThreads();
        refresh();
    }

    /**
     * Re-reads the current profile every 300 ms on the UI thread. It ends when interrupted, either
     * at the loop check or by sleep throwing.
     */
    private void createThreadToSetText(){
        tToSetText = new Thread(){
            @Override
            public void run(){
                try{
                    while (!isInterrupted()) {
                        sleep(300);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                }
                catch(InterruptedException e){
                }
            }
        };
        tToSetText.start();
    }

    // Hilo para recibir la autorizacion del server para entrar al juego o no
    private void createThreadToLogin() {
        // A second tap on continue replaces the poller, so the one before it is stopped.
        if (tToLogin != null) {
            tToLogin.interrupt();
        }
        tToLogin = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        sleep(250);
                        // Once the fragment has left its activity, the poll ends.
                        Activity activity = getActivity();
                        if (activity == null) break;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Permissions.getInstance().isLoginAuthorized()) {

                                    // mJsonObject is set by the Graph callback before this thread
                                    // is created.
                                    DataManager.getInstance().setProfile(staticProfile, mJsonObject.optString("name"), mJsonObject.optString("email"), mJsonObject.optString("locale"), mJsonObject.optString("age_range"), mJsonObject.optString("gender"));
                                    Permissions.getInstance().resetLoginPermissions();

                                    // Stops this poller and the text poller, so the welcome text
                                    // stays unchanged while game data loads.
                                    stopThreads();
                                    getGameData();

                                } else if (!Permissions.getInstance().isLoginAuthorized() && !Permissions.getInstance().isLoginTryingToAuth()) {
                                    // No se puede continuar porque probablemente no hay internet
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    MyApplication.getInstance().sendToastConnectionError();
                                    Permissions.getInstance().resetLoginPermissions();
                                    // interrupt() here resolves to this Thread, since Runnable has
                                    // no such method.
                                    interrupt(); // Se detiene el hilo porque ocurrio un error
                                }
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    // Sale del hilo
                }
            }
        };
        tToLogin.start();
    }

    /**
     * Can be called repeatedly. Nulling the references is what lets onResume recreate the text
     * poller.
     */
    private void stopThreads() {
        if (tToSetText != null) {
            tToSetText.interrupt();
            tToSetText = null;
        }
        if (tToLogin != null) {
            tToLogin.interrupt();
            tToLogin = null;
        }
    }

    /**
     * Mirrors the SDK's current profile into staticProfile and redraws the welcome text.
     */
    private void refresh() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            staticProfile = null;
        } else {
            staticProfile = profile;
        }
        displayWelcomeMessage(staticProfile);
    }

    /**
     * Keeps staticProfile in step with the text shown. Any exception, such as getResources() on a
     * detached fragment, leaves both the text and staticProfile unchanged.
     */
    private void displayWelcomeMessage(Profile profile) {
        try {
            if (profile != null) {
                mTextDetails.setText(getResources().getString(R.string.sesion_iniciada_como) + " " + profile.getName());
                staticProfile = profile;
            } else {
                mTextDetails.setText(getResources().getString(R.string.inicia_sesion_con_facebook));
                staticProfile = null;
            }
        } catch (Exception ex) {
            // No se sobreescribe porque se esta entrando a la siguiente pantalla (ya se conecto)
        }
    }

    /**
     * Order matters: reset, start loading, then poll. This thread is not kept in a field, so
     * stopThreads() cannot stop it. It ends once isDataLoaded() is true or the fragment has left
     * its activity.
     */
    private void getGameData() {
        DataManager.getInstance().resetGettingGameData();
        DataManager.getInstance().getAllGameData();
        // Crea un hilo para averiguar cuando se termino de cargar los datos y poder abrir la siguiente activity
        Thread tDataReady = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        sleep(300);
                        // checkData() runs on this worker thread every 300 ms. The loaded and ok
                        // flags are read on the UI thread.
                        DataManager.getInstance().checkData();
                        // Once the fragment has left its activity, the poll ends.
                        Activity activity = getActivity();
                        if (activity == null) break;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && DataManager.getInstance().isDataLoaded()) {
                                    // Deja de comprobar datos porque termino el ciclo
                                    if (DataManager.getInstance().getDataLoadedOk()) {
                                        Intent i = new Intent(MyApplication.getAppContext(), GameActivity.class);
                                        startActivity(i);
                                        interrupt(); // Se detiene el hilo
                                        mProgressBar.setVisibility(View.INVISIBLE);
                                    } else {
                                        // Hubo un error al conectarse con el servidor, se avisa al usuario
                                        MyApplication.getInstance().sendToastConnectionError();
                                        mProgressBar.setVisibility(View.INVISIBLE);
                                        interrupt(); // Se detiene el hilo
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException ex) {}
            }
        };
        tDataReady.start();
    }
}
