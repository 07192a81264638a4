/*
 * Builds text frames for the pedometer channel and sends them through AlarmController. Each frame
 * is the fixed header, the message length, a space and a comma-separated message such as GET,10.
 * sendGet, sendRet and sendSet accept only listed numbers and ignore all others. Every GET and
 * some RET sends raise DeviceSyncManager's progress total, which parsed replies are counted
 * against. sendBytes splits each frame back into its five-token header and payload before handing
 * it on.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;

/**
 * Custom pedometer commands
 */
public class PedometerCommands {

    /**
     * Ends with a space. Together with the length token, it forms the five space-separated header
     * tokens that sendBytes splits off.
     */
    public final String commandHeader = "KCT_PEDOMETER kct_pedometer 0 0 ";
    private static PedometerCommands instance;

    public PedometerCommands() {
    }

    public static PedometerCommands getInstance() {
        if (instance == null) {
            instance = new PedometerCommands();
        }
        return instance;
    }

    /**
     * GET Command
     */
    public void sendGet(int type, String values) {
        String message = null;
        switch (type) {
            case 0:
                message = buildCommand("GET," + type);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                message = buildCommand("GET," + type);
                break;
            case 19:
                message = buildCommand("GET," + type);
                break;
            case 17:
                message = buildCommand("GET," + type);
                break;
            case 18:
                // Types 18 and 51 append values, so sendGet(18, "2") sends "GET,18,2".
                message = buildCommand("GET," + type + "," + values);
                break;
            case 50:
                message = buildCommand("GET," + type);
                break;
            case 51:
                message = buildCommand("GET," + type + "," + values);
                break;
            default:
                break;
        }
        // Every accepted GET adds one to the progress total before it is sent, matching the single
        // onItemConsumed call per GET reply. An unlisted type sends and counts nothing.
        if (message != null) {
            DeviceSyncManager.getInstance().getSyncProgress().incrementTotal();
            sendBytes(message.getBytes());
        }
    }

    /**
     * RET Command
     */
    public void sendRet(int type, String values) {
        String message = null;
        switch (type) {
            case 10:
            case 12:
            case 14:
                // These three types ignore values and send only "RET,GET,<type>".
                message = buildCommand("RET,GET," + type);
                break;
            case 11:
            case 13:
            case 18:
                // Only RET for 11, 13 and 18 adds to the progress total, and only for a packet
                // that is not the last ("sum,index" / "idx,sum,index"), since only then another
                // packet comes back; 10, 12 and 14 are sent without counting.
                String[] packet = values.split(",");
                // A values string without a comma also counts, since "3" splits into one part.
                if (packet.length < 2 || !packet[packet.length - 1].equals(packet[packet.length - 2]))
                    DeviceSyncManager.getInstance().getSyncProgress().incrementTotal();
                message = buildCommand("RET,GET," + type + "," + values);
                break;
            case 51:
                message = buildCommand("RET,GET," + type + "," + values);
                break;
            default:
                break;
        }
        if (message != null) {
            sendBytes(message.getBytes());
        }
    }

    /**
     * SET Command
     */
    public void sendSet(int type, String values) {
        String message = null;
        switch (type) {
            case 10:
            case 11:
            case 12:
            case 15:
            case 31:
            case 34:
            case 35:
            case 36:
            case 40:
            case 45:
            case 50:
                // values is appended unchanged, so sendSet(35, "1|0") sends "SET,35,1|0".
                message = buildCommand("SET," + type + "," + values);
                Log.i("发送命令:" + type, message);
                break;
            case 1001:
                // Type 1001 sends values under the header with no "SET," prefix.
                message = wrapPayload(values);
                break;
            default:
                break;
        }
        if (message != null) {
            sendBytes(message.getBytes());
        }
    }

    private String wrapPayload(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(commandHeader);
        sb.append(message.length());
        sb.append(" ");
        sb.append(message);
        return sb.toString();
    }

    public String buildCommand(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(commandHeader);
        // The length is message.length() in chars, so "GET,10" gives "6" and the frame
        // "KCT_PEDOMETER kct_pedometer 0 0 6 GET,10".
        sb.append(message.length());
        sb.append(" ");
        sb.append(message);
        return sb.toString();
    }

    public void sendBytes(byte[] data) {
        try {
            String frame = new String(data);
            String header = "";
            String payload = "";
            // For the frame "KCT_PEDOMETER kct_pedometer 0 0 6 GET,10", header becomes everything
            // up to and including the fifth space, and payload becomes "GET,10". Spaces after the
            // fifth stay in the payload.
            int position = 0;
            // 前5段(以空格分隔)为头部,其余为数据
            for (int i = 0; i < frame.length(); i++) {
                char c = frame.charAt(i);
                if (position == 5) {
                    payload += c;
                } else {
                    header += c;
                    if (c == ' ') {
                        position += 1;
                    }
                }
            }
            Log.d("yht_bt", "send data util\t" + frame);
            AlarmController.getInstance().send(header, payload.getBytes(), true, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTemperatureUnit(boolean fahrenheit) {
        boolean imperial = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnit, false);
        // SET 35 is "unit|temp"; the stored unit goes first and fahrenheit fills the temperature
        // field, e.g. unit true and fahrenheit false gives "1|0".
        sendSet(35, (imperial ? "1" : "0") + "|" + (fahrenheit ? "1" : "0"));
    }

    public void sendUnitSystem(boolean imperial) {
        boolean fahrenheit = PreferenceUtils.getBoolean(HitFitApplication.getInstance(), Constants.settingUnitTemp, false);
        // Imperial fills the unit field, followed by the stored temperature flag.
        sendSet(35, (imperial ? "1" : "0") + "|" + (fahrenheit ? "1" : "0"));

    }

}
