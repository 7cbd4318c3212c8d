/*
 * An IOException that carries an HTTP status code and appends it to the message. For example, new
 * HttpException(404) has the message "Http request failed, status code: 404".
 */
package app.http;

import java.io.IOException;

/** An {@link IOException} indicating an unsuccessful http call. */
public final class HttpException extends IOException {
  private static final long serialVersionUID = 1;

  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed", statusCode);
}

  public HttpException(String message, int statusCode) {
    // This constructor passes a null cause.
    this(message, statusCode, null);
}

  public HttpException(String message, int statusCode, Throwable cause) {
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
}
}
