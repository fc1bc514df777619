/*
 * Creates a Retrofit client for ServerInterface whose calls return RxJava Observables of raw
 * response bodies.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.connection;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the content server's client. The base URL is the system property "taxheaven.server",
 * which defaults to this machine.
 */
public class ServerClient {

    /**
     * The property is read on every call, so later clients follow a changed value while clients
     * built earlier keep their old base URL. No converter is added, so response bodies stay
     * unparsed.
     */
    public static ServerInterface observerService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("taxheaven.server", "http://localhost:8080/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(ServerInterface.class);
    }
}
