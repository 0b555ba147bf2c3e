// Stand-in for the BPS platform: reads the application's messages in the current locale.
package bps.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class MessageUtils implements MessageSourceAware {
    private static MessageSource messageSource;

    @Override
    public void setMessageSource(MessageSource source) {
        messageSource = source;
    }

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    public static String getMessage(String key, Object[] args) {
        return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
    }
}
