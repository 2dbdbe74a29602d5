/*
 * Checks the incoming-SMS path and the carrier-text translation. The first two tests build raw
 * SMS-DELIVER PDUs, broadcast them as the platform's SMS_RECEIVED intent and let the main looper
 * run the app's receiver. They then read the posted notifications back, keyed by title. The last
 * two tests call AttNotificationTranslator.translateSms directly on semicolon-separated texts,
 * with no broadcast.
 */
package com.amazon.dataplanmanager.smsmessaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import device.Device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmsTest {
    /**
     * Data coding scheme bytes written into each PDU; the three class variants differ only in
     * their low two bits, 01, 10 and 11, which carry message classes 1 to 3.
     */
    private static final int UCS2 = 0x08;
    private static final int UCS2_CLASS_1 = 0x19;
    private static final int UCS2_CLASS_2 = 0x1A;
    private static final int UCS2_CLASS_3 = 0x1B;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void partsAreJoinedPerSenderIntoOneNotificationEachWithTheSimCarriersIcon() {
        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        // The third PDU completes the first sender's message but arrives after another sender's
        // message, so parts must be joined by sender and not by arrival order.
        receive(pdu("2065550100", UCS2, "Your plan ", 1, 2), pdu("4255550199", UCS2, "Hi", 1, 1),
                pdu("2065550100", UCS2, "is active.", 2, 2));

        Map<String, Notification> shown = notificationsByTitle();
        assertEquals(2, shown.size());
        assertEquals("Your plan is active.",
                shown.get("206-555-0100").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hi", shown.get("425-555-0199").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.att_logo, shown.get("206-555-0100").icon);
    }

    @Test
    public void classTwoAndThreeMessagesAreNotShown() {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        receive(pdu("2065550100", UCS2_CLASS_2, "SIM data", 1, 1),
                pdu("2065550101", UCS2_CLASS_3, "TE data", 1, 1),
                pdu("2065550102", UCS2_CLASS_1, "Hello", 1, 1));

        Map<String, Notification> shown = notificationsByTitle();
        // Class 2 and 3 PDUs post nothing, so the sorted key set holds only the class 1 sender,
        // shown as 206-555-0102.
        assertEquals("[206-555-0102]", shown.keySet().toString());
        assertEquals(R.drawable.ic_launcher, shown.get("206-555-0102").icon);
    }

    @Test
    public void attSmsIsTranslatedWithItsTypesTemplate() {
        // Fields split on semicolons: type, a field these templates skip, number, price, plan
        // name, date and two percentages. ACTDOM uses number, price, plan and date; TIMEIN uses
        // the first percentage (50).
        assertEquals("Your Daily plan for 2065550100 was bought for $5 and activated on 01/15.",
                AttNotificationTranslator.translateSms(app, "ACTDOM;me;2065550100;$5;Daily;01/15;50;75"));
        assertEquals("50% of the time of your Daily plan has passed.",
                AttNotificationTranslator.translateSms(app, "TIMEIN;me;2065550100;$5;Daily;01/15;50;75"));
        assertEquals("Your Daily plan for 2065550100 was bought for $5 and activated on 01/15.",
                AttNotificationTranslator.translateSms(app, "ACTDOM;me;2065550100;$5;Daily;01/15;;"));
    }

    @Test
    public void domesticDataThresholdWithoutActivationDateAndUnknownCodes() {
        assertEquals("You have used 75% of the data of your Daily plan, activated on 01/15.",
                AttNotificationTranslator.translateSms(app, "DATADM;me;2065550100;$5;Daily;01/15;50;75"));
        // A blank date (a single space) drops the activation clause; DATADM takes the second
        // percentage, 75, not the first.
        assertEquals("You have used 75% of the data of your Daily plan.",
                AttNotificationTranslator.translateSms(app, "DATADM;me;2065550100;$5;Daily; ;50;75"));
        // An unknown type, or a text with too few fields as below, comes back unchanged.
        assertEquals("PROMO;me;2065550100;$5;Daily;01/15;50;75",
                AttNotificationTranslator.translateSms(app, "PROMO;me;2065550100;$5;Daily;01/15;50;75"));
        assertEquals("ACTDOM;see you at 5", AttNotificationTranslator.translateSms(app, "ACTDOM;see you at 5"));
    }

    private void receive(byte[]... pdus) {
        // The PDUs go as an Object[] of byte arrays under "pdus", the shape SMS_RECEIVED carries;
        // idling the main looper afterwards runs the app's receiver before the caller asserts.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, Notification> notificationsByTitle() {
        // A TreeMap sorts by title, so keySet().toString() is stable; two notifications with one
        // title would keep only the last.
        Map<String, Notification> byTitle = new TreeMap<String, Notification>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            byTitle.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), notification);
        }
        return byTitle;
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, as the modem hands it on; part of a concatenated SMS when parts > 1. */
    private static byte[] pdu(String sender, int dataCoding, String text, int part, int parts) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        // 0x40 on top of 0x04 flags the user data header that only multipart PDUs carry.
        pdu.write(parts > 1 ? 0x44 : 0x04); // SMS-DELIVER, with a user data header for a part
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits go as swapped semi-octets, padded with F when odd: "2065550100" gives 02 56 55 10
        // 00, and "123" would become 21 F3.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt(digits.substring(i + 1, i + 2) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol identifier
        pdu.write(dataCoding);
        pdu.writeBytes(new byte[] {0x52, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00}); // time stamp
        // Concatenation header: length 5, element 0 of length 3, reference 42, total parts, then
        // this part's number.
        byte[] header = parts > 1 ? new byte[] {5, 0, 3, 42, (byte) parts, (byte) part} : new byte[0];
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length counts octets: "Hi" gives 4, and "Your plan " as part 1 of 2 gives
        // 6 + 20 = 26.
        pdu.write(header.length + body.length);
        pdu.writeBytes(header);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
