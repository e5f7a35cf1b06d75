package unnamed;

import com.skplanet.dev.guide.pdu.CommandRequest;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

/**
 * Turns the T store's pdu messages into their JSON text and back.
 */
public interface MessageCodec
{
  String serialize(CommandRequest request);

  Response deserializeResponse(String responseStr);

  VerifyReceipt deserializeVerifyReceipt(String responseStr);
}
