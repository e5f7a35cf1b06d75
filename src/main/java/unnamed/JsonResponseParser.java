package unnamed;

import com.skplanet.dev.guide.pdu.Response;

/**
 * Reads the T store plugin's answers into a Response through the one shared codec.
 */
class JsonResponseParser
{
  private static final JsonResponseParser instance = new JsonResponseParser();
  private final MessageCodec codec = new GsonMessageConverter();

  static JsonResponseParser getInstance()
  {
    return instance;
  }

  Response parse(String json)
  {
    return codec.deserializeResponse(json);
  }
}
