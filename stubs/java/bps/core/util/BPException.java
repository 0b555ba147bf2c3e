// Stand-in for the BPS platform: a business error with a message key, shown on a form.
package bps.core.util;

import org.springframework.validation.BindingResult;

public class BPException extends Exception {
    private final String code;
    private final String messageKey;
    private final WEP[] params;

    public BPException(String code, String messageKey, WEP... params) {
        super(code);
        this.code = code;
        this.messageKey = messageKey;
        this.params = params;
    }

    public String getCode() {
        return code;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /** Puts the message key on the field named by the first parameter, or on the whole object. */
    public void describeException(BindingResult errors) {
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i].value;
        }
        if (params.length > 0) {
            errors.rejectValue(params[0].field, messageKey, args, messageKey);
        } else {
            errors.reject(messageKey, args, messageKey);
        }
    }

    /** A field of the form with the value that caused the error. */
    public static class WEP {
        private final String field;
        private final Object value;

        public WEP(String field, Object value) {
            this.field = field;
            this.value = value;
        }
    }
}
