package ru.galtavan.mobapp.server;

/**
 * result is a boolean variable with the outcome of a server operation
 * 
 *
 */
public class ServerOpResponse {
    public boolean result = false;

    public ServerOpResponse() {

    }

    public ServerOpResponse(boolean aO) {
        result = aO;
    }
}
