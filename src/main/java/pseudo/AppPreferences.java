/*
 * Copies user settings between a java.util.prefs node and fields on App and static fields on
 * Pseudo. restore must run before save or flush, since both do nothing while no store is attached;
 * restore also hands the "display" and "windows" child nodes to the app's display text and window
 * registry. reset writes default values into those fields and then persists them through save.
 */
package pseudo;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

final class AppPreferences
{
	private final App app;

	private Preferences store;

	AppPreferences(App app)
	{
		this.app = app;
	}

	void restore()
	{
		try
		{
			// A SecurityException here leaves store null, so later save and flush calls do
			// nothing.
			restore(Preferences.userNodeForPackage(Pseudo.class));
		}
		catch (SecurityException e)
		{
			App.LOGGER.log(Level.WARNING, "Unable to read preferences", e);
		}
	}

	void restore(Preferences preferences)
	{
		store = preferences;
		app.gConvertToLowerCase = store.getBoolean("convertToLowerCase", true);
		Pseudo.gShowUnableToFindPseudoword = store.getBoolean("showUnavailable", false);
		Pseudo.gClearNonWordListWhenGeneratingNonwords = store.getBoolean("clearResults", false);
		Pseudo.gDebug = store.getBoolean("debug", false);
		int iterations = store.getInt("maximumAttempts", 20000);
		// A stored count of zero or less falls back to 20000, so a search always gets some
		// attempts.
		Pseudo.gMaxIterations = iterations > 0 ? iterations : 20000;
		String encoding = store.get("fileEncoding", "");
		// A non-empty encoding is kept only if Charset.forName accepts it; an unknown or malformed
		// name, both IllegalArgumentException, is replaced by an empty string.
		try
		{
			if (!encoding.isEmpty())
				Charset.forName(encoding);
			app.gCurrentFileEncoding = encoding;
		}
		catch (IllegalArgumentException e)
		{
			app.gCurrentFileEncoding = "";
		}
		String path = store.get("currentPath", System.getProperty("user.home"));
		// A blank stored path falls back to the user's home directory.
		app.gCurrentPath = path.isBlank() ? System.getProperty("user.home") : path;
		app.displayText.restorePreferences(store.node("display"));
		app.windows.useStore(store.node("windows"));
	}

	void save()
	{
		if (store == null)
			return;
		try
		{
			store.putBoolean("convertToLowerCase", app.gConvertToLowerCase);
			store.putBoolean("showUnavailable", Pseudo.gShowUnableToFindPseudoword);
			store.putBoolean("clearResults", Pseudo.gClearNonWordListWhenGeneratingNonwords);
			store.putBoolean("debug", Pseudo.gDebug);
			store.putInt("maximumAttempts", Pseudo.gMaxIterations);
			store.put("fileEncoding", app.gCurrentFileEncoding);
			store.put("currentPath", app.gCurrentPath);
			app.windows.save();
			// Flushing right away pushes the written values to the backing store instead of
			// waiting for the platform to do so.
			flush();
		}
		catch (SecurityException e)
		{
			App.LOGGER.log(Level.WARNING, "Unable to save preferences", e);
		}
	}

	void reset()
	{
		app.gConvertToLowerCase = true;
		Pseudo.gShowUnableToFindPseudoword = false;
		Pseudo.gClearNonWordListWhenGeneratingNonwords = false;
		Pseudo.gDebug = false;
		Pseudo.gMaxIterations = 20000;
		app.gCurrentFileEncoding = "";
		app.gCurrentPath = System.getProperty("user.home");
		app.displayText.reset();
		// When no store is attached, save returns at once, so reset then changes only in-memory
		// values.
		save();
	}

	void flush()
	{
		if (store == null)
			return;
		try
		{
			store.flush();
		}
		catch (SecurityException | BackingStoreException e)
		{
			App.LOGGER.log(Level.WARNING, "Unable to flush preferences", e);
		}
	}
}
