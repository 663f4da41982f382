package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
   private LocaleHelper() {
   }

   /** Returns the context with its resources set to the default locale. */
   public static Context wrap(Context context) {
      Configuration config = new Configuration(context.getResources().getConfiguration());
      config.setLocale(Locale.getDefault());
      return context.createConfigurationContext(config);
   }
}
