package unnamed;

/**
 * A request to the API server (HttpRequest): getApi() is its path below the server address, its
 * fields are the parameters (JSON body for post, query for get). The reply is an HttpData envelope.
 */
public interface RequestApi {
    String getApi();
}
