package unnamed;

import android.net.Uri;

/**
 * The T store payment request's parameters, form-encoded in the order they were put.
 */
class RequestParams
{
  private final StringBuilder form = new StringBuilder();

  void put(String key, String value)
  {
    if (form.length() > 0)
      form.append('&');
    form.append(Uri.encode(key)).append('=').append(Uri.encode(value));
  }

  String build()
  {
    return form.toString();
  }
}
