package com.dorlebex.hitfitpro.bindingdevice;

/**
 * The band binding screen under the name its callers start (guide, home, device settings, heart
 * rate). It is BindiningDeviceActivity itself; that class's view binding serves it too.
 */
public class BindiningDeviceNewActivity extends BindiningDeviceActivity {
}
