/*
 * Checks that ActionReceiver.onReceive sends each action's intent to the matching callback with
 * the flag the intent carries. emailSent gets the flag as error, while userCreated gets its
 * inverse as successful. The user-updated action's callback is not overridden here, so that intent
 * adds nothing to the list.
 */
package com.nordelix.receiver;

import com.nordelix.AppTestBase;
import com.nordelix.C;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ActionReceiverTest extends AppTestBase {

    @Test
    public void dispatchesByActionWithTheErrorFlag() {
        final List<String> calls = new ArrayList<>();
        ActionReceiver receiver = new ActionReceiver() {
            @Override
            public void emailSent(boolean error) {
                calls.add("emailSent error=" + error);
            }

            @Override
            public void userCreated(boolean successful) {
                calls.add("userCreated successful=" + successful);
            }
        };
        receiver.onReceive(app, ActionReceiver.intentForAction(C.Receiver.Action.ACTION_EMAIL_VERIFICATION_SENT));
        receiver.onReceive(app, ActionReceiver.intentForAction(C.Receiver.Action.ACTION_EMAIL_VERIFICATION_SENT, true));
        receiver.onReceive(app, ActionReceiver.intentForAction(C.Receiver.Action.ACTION_USER_CREATED));
        receiver.onReceive(app, ActionReceiver.intentForAction(C.Receiver.Action.ACTION_USER_CREATED, true));
        receiver.onReceive(app, ActionReceiver.intentForAction(C.Receiver.Action.ACTION_USER_UPDATED));
        // The list must match call order. The one-argument intentForAction acts as a false flag:
        // it gives error=false and successful=true.
        assertEquals(Arrays.asList("emailSent error=false", "emailSent error=true",
            "userCreated successful=true", "userCreated successful=false"), calls);
    }
}
