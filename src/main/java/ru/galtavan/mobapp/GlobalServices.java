/*
 * Access point to the global state, the Server client and a Volley ImageLoader.
 */
package ru.galtavan.mobapp;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.server.Server;

public interface GlobalServices {
    GlobalState getGlobalState();
    Server getServer();
    ImageLoader getImageLoader();
}
