package com.selrotor.booster;

import android.os.IBinder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

/**
 * Drives the flash through the hardware system service via reflection; no camera is opened.
 */
public class HardwareServiceFlashlight extends Flashlight {


    private Object serviceProxy = null;
    private Method setEnabledMethod = null;

    @Override
    public boolean turnOn() {
        try {
            status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;

            Class serviceManagerClass = Class
                    .forName("android.os.ServiceManager");

            if (serviceManagerClass == null) {
                return false;
            }

            Method getServiceMethod = serviceManagerClass.getMethod(
                    "getService", new Class[]{String.class});

            Object serviceObj = getServiceMethod.invoke(null,
                    new Object[]{"hardware"});

            if (serviceObj == null) {
                return false;
            }

            Class hardwareServiceStubClass = Class
                    .forName("android.os.IHardwareService$Stub");

            if (hardwareServiceStubClass == null) {
                return false;
            }

            Method asInterfaceMethod = hardwareServiceStubClass.getMethod(
                    "asInterface", new Class[]{IBinder.class});

            if (asInterfaceMethod == null) {
                return false;
            }

            serviceProxy = asInterfaceMethod.invoke(null,
                    new Object[]{(IBinder) serviceObj});

            if (serviceProxy == null) {
                return false;
            }

            Class serviceProxyClass = serviceProxy.getClass();

            if (serviceProxyClass == null) {
                return false;
            }

            setEnabledMethod = serviceProxyClass.getMethod(
                    "setFlashlightEnabled", new Class[]{boolean.class});

            if (setEnabledMethod == null) {
                return false;
            }

        } catch (Exception e) {
            status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;
            return false;
        }

        status = FlashlightStatus.FLASHLIGHT_OK;

        return true;
    }

    @Override
    public void release() {
        serviceProxy = null;
        setEnabledMethod = null;
    }

    @Override
    public boolean isSupported() {
        if (setEnabledMethod != null) {
            try {
                setEnabledMethod.invoke(serviceProxy,
                        new Object[]{Boolean.valueOf(true)});
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isTorchOn() {
        if (setEnabledMethod != null) {
            try {
                setEnabledMethod.invoke(serviceProxy,
                        new Object[]{Boolean.valueOf(false)});
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {

    }

}
