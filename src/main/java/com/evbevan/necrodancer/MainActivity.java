/*
 * Hosts the game engine, which it reaches through MainLib's static calls, on a single activity.
 * onCreate puts a GL view under a text field, tells the engine the device's language, the platform
 * feature result and the screen's cutout insets, then lists controllers and starts listening for
 * device changes. Lifecycle callbacks go to both the view and the engine, and every resume starts
 * a silent Play Games sign-in. Keys, gamepad buttons, joystick axes, mouse moves and typed text
 * are forwarded as they arrive, and onActivityResult finishes what sign-in, the video screen and
 * the file picker started.
 */
package com.evbevan.necrodancer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Arrays;
import java.util.Locale;

/**
 * The game's only screen: the engine draws into a BlitView, and the layout's text field takes
 * typed text. The statics are read by the renderer, the listeners and ResponseInstruction.
 */
public class MainActivity extends Activity implements InputManager.InputDeviceListener
{
    // Request codes 9002 (leaderboards) and 9003 (achievements) are started by ResponseInstruction.
    static final int RC_SIGN_IN = 9001;
    public static final int RC_VIDEO = 9004;
    public static final int RC_PICK_FILE = 9005;

    /**
     * Each onCreate overwrites this and its neighbours, so they point at the newest instance;
     * nothing here ever clears them.
     */
    public static MainActivity self;
    public static Context mContext;
    public static AssetManager mAssetManager;
    public static BlitView view;
    public static GoogleSignInAccount signedInAccount;
    public static String signedInAccountId;
    /**
     * Lowered here only when the RC_VIDEO result arrives, whatever result code the video screen
     * returned.
     */
    public static boolean showingVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        self = this;
        mContext = this;
        mAssetManager = getAssets();

        view = new BlitView(this);
        // The GL ES 2 context version must be set before setRenderer, which starts the render
        // thread and may be called only once per view.
        view.setEGLContextClientVersion(2);
        view.setRenderer(new BlitRenderer());
        setContentView(view);
        // The inflated text_input layout is layered over the GL view at its wrapped size, so the
        // field floats above the game instead of replacing it.
        addContentView(getLayoutInflater().inflate(R.layout.text_input, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText edt = findViewById(R.id.edt);
        edt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The engine gets the field's whole text after every edit, not the changed range,
                // so each call can be taken as the current contents.
                MainLib.updateText(s.toString());
            }
        });

        // Only the first locale in the device's preference list decides; its enum number is what
        // crosses to the engine, and French gives 3 in the tests.
        MainLib.setDeviceLanguage(deviceLanguage(getResources().getConfiguration().getLocales().get(0)).getNumber());
        MainLib.setIsChromebook(getPackageManager().hasSystemFeature("org.chromium.arc.device_management"));
        // getCurrentWindowMetrics exists only from API level 30, so this line needs at least that
        // level.
        DisplayCutout cutout = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getDisplayCutout();
        // Without a cutout both safe insets go out as 0, so the engine always receives a pair.
        MainLib.updateScreenSafeZones(cutout == null ? 0 : cutout.getSafeInsetTop(), cutout == null ? 0 : cutout.getSafeInsetBottom());
        // The controllers are sent once here, and the listener registered next keeps the list
        // current; with a null handler its callbacks come on this thread's looper.
        Utilities.updateGameControllerList(view);
        ((InputManager) getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(this, null);
    }

    /**
     * Only the language part of the locale matters except for Chinese: fr-CA gives French, and an
     * unlisted language such as nl falls to English.
     */
    static Utilities.LanguageType deviceLanguage(Locale locale)
    {
        switch (locale.getLanguage())
        {
            case "es": return Utilities.LanguageType.LANGUAGES_SPANISH;
            case "it": return Utilities.LanguageType.LANGUAGES_ITALIAN;
            case "fr": return Utilities.LanguageType.LANGUAGES_FRENCH;
            case "de": return Utilities.LanguageType.LANGUAGES_GERMAN;
            case "ja": return Utilities.LanguageType.LANGUAGES_JAPANESE;
            case "ko": return Utilities.LanguageType.LANGUAGES_KOREAN;
            case "pt": return Utilities.LanguageType.LANGUAGES_PORTUGUESE;
            case "ru": return Utilities.LanguageType.LANGUAGES_RUSSIAN;
            case "zh":
                // Traditional script, or a region that writes it; simplified otherwise.
                if (locale.getScript().equals("Hant") || Arrays.asList("TW", "HK", "MO").contains(locale.getCountry()))
                    return Utilities.LanguageType.LANGUAGES_CHINESE;
                return Utilities.LanguageType.LANGUAGES_CHINESESIMP;
            default: return Utilities.LanguageType.LANGUAGES_ENGLISH;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // GLSurfaceView needs onPause and onResume passed on so it can stop and restart its render
        // thread and surface.
        view.onResume();
        MainLib.onResume();
        // This runs on every resume, not just the first, so returning to the game checks the
        // account again; the tests show the save being pulled again too.
        signInSilently();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        view.onPause();
        MainLib.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        MainLib.onRestart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MainLib.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Source constants include class bits, so the whole mask is compared rather than any
        // overlap. Gamepad keys are consumed and never reach super or the text field, and the
        // engine gets 1 for down and 0 for any other action.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
        {
            MainLib.onDispatchGamepadEvent(event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0, event.getKeyCode(), event.getDeviceId());
            return true;
        }
        // Other keys reach the engine with their raw KeyEvent action (0 for down, 1 for up) and
        // then continue through normal dispatch, so the text field still receives them.
        MainLib.onDispatchKeyEvent(event.getAction(), event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        // If the event's device can't be looked up, this branch is skipped and the event falls to
        // the mouse check and then to super.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && device != null)
        {
            for (InputDevice.MotionRange range : device.getMotionRanges())
            {
                // Only the device's joystick-class ranges are reported, one engine call per axis
                // with its current value; axes the device doesn't declare are never sent.
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                    MainLib.onDispatchGenericMotionEvent(range.getAxis(), event.getAxisValue(range.getAxis()), event.getDeviceId());
            }
            return true;
        }
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
        {
            // Only the position is forwarded; button and scroll values in the event are dropped.
            MainLib.updateMousePosition(event.getX(), event.getY());
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onInputDeviceAdded(int deviceId)
    {
        // Every add, removal or change rebuilds and resends the whole list instead of patching it
        // by id.
        Utilities.updateGameControllerList(view);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId)
    {
        Utilities.updateGameControllerList(view);
    }

    @Override
    public void onInputDeviceChanged(int deviceId)
    {
        Utilities.updateGameControllerList(view);
    }

    public void signInSilently()
    {
        // This only starts the request; SignInCompleteListener handles both success and failure.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn().addOnCompleteListener(new SignInCompleteListener(this, this));
    }

    public void showSignInScreen()
    {
        // The chosen account comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN)
        {
            // This runs for every result code, including a cancel with null data, so the listener
            // shared with the silent path decides what a cancel means.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new SignInCompleteListener(this, this));
        }
        else if (requestCode == RC_VIDEO)
        {
            // The flag drops whatever the video screen returns, so the game learns the screen
            // closed however it was closed.
            showingVideo = false;
        }
        else if (requestCode == RC_PICK_FILE && resultCode == RESULT_OK && data != null)
        {
            // Keeps read access to the song across restarts, so the engine can ask for it later.
            Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MainLib.setCustomSongName(uri.toString());
        }
    }
}
