package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
   private LocaleHelper() {
   }

   /**
    * Returns the context with its resources set to the default locale. The base's own
    * configuration takes the locale as well, so a copy read from it afterwards keeps it.
    */
   public static Context wrap(Context context) {
      Configuration config = context.getResources().getConfiguration();
      config.setLocale(Locale.getDefault());
      return context.createConfigurationContext(config);
   }
}
