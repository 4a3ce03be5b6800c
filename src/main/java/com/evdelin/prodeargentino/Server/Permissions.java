package com.evdelin.prodeargentino.Server;

/**
 *
 * Esta clase guarda todos los permisos que tiene la aplicación con el servidor remoto.
 *
 */
public class Permissions {


    private static Permissions instance = null;

    //Indica si la app obtuvo autorización del servidor al iniciar.
    private boolean loginAuthorized = false;

    //Indica si se está intentando acceder al sistema para chequear el permiso.
    private boolean loginTryingToAuth = false;

    private Permissions(){
    }

    public static Permissions getInstance(){
        if(instance == null){
            instance = new Permissions();
        }
        return instance;
    }

    public boolean isLoginAuthorized() {
        return this.loginAuthorized;
    }

    public void setLoginAuthorized(boolean authorized) {
        this.loginAuthorized = authorized;
    }

    public boolean isLoginTryingToAuth() {
        return this.loginTryingToAuth;
    }

    public void setLoginTryingToAuth(boolean loginTryingToAuth) {
        this.loginTryingToAuth = loginTryingToAuth;
    }

    public void resetLoginPermissions(){
        this.loginAuthorized = false;
        this.loginTryingToAuth = true;
    }


}
