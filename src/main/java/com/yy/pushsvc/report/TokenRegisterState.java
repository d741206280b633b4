package com.yy.pushsvc.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest registration outcome of each token type, sent along with the device info.
 */
public class TokenRegisterState {
    private static final TokenRegisterState INSTANCE = new TokenRegisterState();
    private final JSONObject states = new JSONObject();

    public static TokenRegisterState getInstance() {
        return INSTANCE;
    }

    public synchronized void addRegisterTokenState(String type, boolean success, String failCode, String failMsg) {
        try {
            JSONObject state = new JSONObject().put("success", success);
            if (!success) {
                state.put("code", failCode).put("msg", failMsg);
            }
            states.put(type, state);
        } catch (JSONException e) {
            // the keys are fixed names
        }
    }

    public synchronized JSONObject toJson() {
        try {
            return new JSONObject(states.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
