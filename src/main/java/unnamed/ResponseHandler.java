package unnamed;

import java.io.IOException;

/**
 * Receives the answer to a request sent through HttpRequestThread
 */
public interface ResponseHandler {
	/**
	 * May throw IOException to refuse a body, as on a wrong protocol version.
	 */
	public void handleResponse(String response) throws IOException;

	public void handleError(Exception e);
}
