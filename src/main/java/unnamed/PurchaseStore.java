package unnamed;

import com.skplanet.dev.guide.pdu.CommandRequest;

/**
 * Builds the JSON text of a T store command for the given products.
 */
class PurchaseStore
{
  private final MessageCodec codec = new GsonMessageConverter();

  String buildCommand(String appId, String method, String[] productIds)
  {
    return codec.serialize(new CommandRequest(method, appId, productIds));
  }
}
