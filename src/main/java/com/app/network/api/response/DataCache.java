package com.app.network.api.response;

/**
 * Server data kept between screens. The device screens drop it when they change the session's
 * project, so no screen shows what was cached for another project.
 */
public class DataCache {

    /**
     * One process-wide value, so a read sees whatever screen wrote last.
     */
    public static Object instance;
}
