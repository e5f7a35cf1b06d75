// Stand-in for the T store SDK's receipt verification message (com.skplanet.dev.guide.pdu.VerifyReceipt); the code reads none of its fields.
package com.skplanet.dev.guide.pdu;

public class VerifyReceipt {
}
