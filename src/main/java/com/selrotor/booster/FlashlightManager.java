package com.selrotor.booster;

import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide owner of the chosen Flashlight strategy. It picks one strategy per device on first
 * use and tells registered listeners whenever the torch state changes.
 */
public class FlashlightManager {

    private static final String TAG = FlashlightManager.class.getName();
    private Flashlight flashlight = null;
    private boolean available = true;
    private boolean torchOn = false;

    private FloatWindow floatWindow = new FloatWindow();

    private static FlashlightManager instance = null;

    /**
     * Copy-on-write, so listeners can be added or removed while notifyListeners is iterating.
     */
    final private List<FlashStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * True once a strategy's turnOn() has succeeded; release() clears it.
     */
    private boolean active = false;

    private FlashlightManager() {
    }

    public static synchronized FlashlightManager getInstance() {
        if (instance == null) {
            instance = new FlashlightManager();
        }
        return instance;
    }

    /**
     * Returns early when already active and reuses a strategy already loaded. Device detection
     * runs only when no strategy has been chosen yet.
     */
    public boolean initFlashlight() {
        if (active) {
            return true;
        } else if (flashlight != null) {
            active = flashlight.turnOn();
            return active;
        } else {
            if (detectDevice()) {
                if (flashlight.turnOn()) {
                    // TorchFlashlight registers its surface callbacks only after its camera has
                    // opened.
                    if (flashlight instanceof TorchFlashlight) {
                        TorchFlashlight torchFlashlight = (TorchFlashlight) flashlight;
                        torchFlashlight.initSurfaceView();
                    }
                    active = true;
                    return active;
                }
            }
            return false;
        }

    }

    /**
     * The strategy's isSupported() is what switches the light on here. torchOn and the listeners
     * change only when it returns true.
     */
    public boolean turnOn() {
        if (flashlight == null) {
            initFlashlight();
        }

        boolean result = flashlight.isSupported();
        if (result) {
            torchOn = true;
            notifyListeners(true);
        }
        return result;
    }

    public boolean turnOff() {
        // With no strategy loaded, turning off counts as success and listeners still receive
        // false.
        boolean result = flashlight != null ? flashlight.isTorchOn() : true;
        if (result) {
            torchOn = false;
            notifyListeners(false);
        }
        return result;
    }

    private void notifyListeners(boolean active) {
        for (FlashStateListener listener : listeners) {
            listener.onStateChanged(active);
        }
    }

    public boolean isOn() {
        return torchOn;
    }


    public void release() {
        active = false;
        if (flashlight != null) {
            flashlight.release();
            flashlight = null;
        }
    }

    /**
     * Chooses a strategy from the SDK level, manufacturer and model. Samsung models not listed
     * here fall through to the default at the end.
     */
    private boolean detectDevice() {
        // Detect system SDK and device models
        int sdk = Build.VERSION.SDK_INT;
        String m = Build.MANUFACTURER;
        String b = Build.BRAND;
        String product = Build.MODEL;

        Logger3.d(TAG, "System SDK version: " + sdk);
        Logger3.d(TAG, "Manufacturer: " + m);
        Logger3.d(TAG, "Brand: " + b);
        Logger3.d(TAG, "Model: " + product);

        // Decide which FlashLight to use
        if (sdk >= 23 && isSupportedDevice()) {
            return loadDevice(10);
        } else {
            if ("samsung".equalsIgnoreCase(m)) {
                if ("GT-S5830".equalsIgnoreCase(product)
                        || "GT-P1000".equalsIgnoreCase(product)) {
                    return loadDevice(2);
                } else if ("SCH-I500".equalsIgnoreCase(product)) {
                    return loadDevice(3);
                }
            } else if ("motorola".equalsIgnoreCase(m)
                    && "droid".equalsIgnoreCase(product)) {
                return loadDevice(1);
            } else {
                return loadDevice(0);
            }
        }

        return loadDevice(0);
    }

    private boolean isSupportedDevice() {
        // False only for a Huawei device running API 23 (M).
        return !isHuaweiDevice() || Build.VERSION.SDK_INT != Build.VERSION_CODES.M;
    }

    private boolean isHuaweiDevice() {
        // && binds tighter than ||. This is true when the brand is huawei, or when the
        // manufacturer is huawei and the brand is not google.
        return "huawei".equalsIgnoreCase(Build.BRAND)
                || !"google".equalsIgnoreCase(Build.BRAND)
                && "huawei".equalsIgnoreCase(Build.MANUFACTURER);

    }

    /**
     * Returns true for every type except 0, where the result comes from actually probing the
     * camera. The other types are probed later by turnOn().
     */
    private boolean loadDevice(int type) {
        Log.d(TAG, "loadDevice deviceType is " + type);
        boolean isSupported = true;
        // 0: default camera, 1: hardware service, 2: handler, 3: surface view, 10: camera2
        switch (type) {
            case 1: {
                flashlight = new HardwareServiceFlashlight();
                break;
            }
            case 2: {
                flashlight = new HandlerFlashlight();
                break;
            }
            case 3: {
                flashlight = new SurfaceFlashlight();
                flashlight.setPreviewDisplay(this.floatWindow.getSurfaceView());
                break;
            }
            case 10: {
                flashlight = new Camera2Flashlight();
                break;
            }

            case 0: {
                isSupported = loadDefaultFlashlight();
                break;
            }

            default:
                break;
        }
        return isSupported;
    }

    /**
     * Tries the torch-mode camera first, then a preview-based one that needs FLASH_MODE_ON. If
     * both fail, available is set false.
     */
    private boolean loadDefaultFlashlight() {
        boolean isSupported = false;
        Logger3.d(TAG, "getFlashlight");
        flashlight = new TorchFlashlight();
        flashlight.release();
        // The float window's 1x1 SurfaceView is created on the first request.
        flashlight.setPreviewDisplay(this.floatWindow.getSurfaceView());
        if (!flashlight.turnOn()) {
            Logger3.d(TAG, "Trying to get flashlight supporting FLASH_MODE_ON");
            flashlight.release();
            flashlight = new PreviewFlashlight();
            flashlight.setPreviewDisplay(floatWindow.getSurfaceView());
            if (flashlight.turnOn()) {
                isSupported = true;
            } else {
                available = false;
                flashlight.release();
                isSupported = false;
            }

        } else {
            isSupported = true;
        }

        return isSupported;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new CloneNotSupportedException();
    }


}
