/*
 * Implements MessageCodec with Gson: requests become JSON through toJson, and response strings are
 * mapped by field name onto Response or VerifyReceipt.
 */
package unnamed;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.CommandRequest;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

public class GsonMessageConverter implements MessageCodec
{
  /**
   * One Gson instance is shared by all three methods; Gson keeps no per-call state.
   */
  private final Gson gson = new Gson();

  public GsonMessageConverter() {}

  @Override
  public String serialize(CommandRequest request)
  {
    return gson.toJson(request);
  }

  @Override
  public Response deserializeResponse(String responseStr)
  {
    return gson.fromJson(responseStr, Response.class);
  }

  @Override
  public VerifyReceipt deserializeVerifyReceipt(String responseStr)
  {
    return gson.fromJson(responseStr, VerifyReceipt.class);
  }
}
