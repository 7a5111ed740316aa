/*
 * Parses one scripted page from JSON into background, character, extra, effect, music, sound,
 * speaker name and script text. Any blank asset falls back to the last value saved in the static
 * UDefine SAVE_* fields, and the resolved value is then written back, so each page inherits from
 * the page parsed before it. Pages must therefore be parsed in play order. Reply pages use a
 * separate set of SAVE_REPLY_* slots for character, extra and effect, while background and music
 * share one slot for both kinds.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class PageData {

    /**
     * Chooses whether character, extra and effect read and update the SAVE_REPLY_* slots or the
     * main SAVE_* slots.
     */
    private boolean isReply;
    public String strBg, strCter, strEff, strBgm, strExtra;
    public String strSound, strName, strScript;
    /**
     * After setData, nCterPos and nExtraPos are never above 2, and each is 0 whenever its asset
     * string is empty.
     */
    public int nCterPos, nVib, nIndex, nExtraPos;
    /**
     * Comes from a bracketed number at the end of the text and is 1 when that number is absent or
     * 0.
     */
    public int nHeartPoint;
    public boolean isBgFadeIn;

    public EventData mEventData;

    public PageData() {

    }

    /**
     * Passes no reply object, so the saved reply slots are not reset by this page.
     */
    public PageData(JSONObject jsonObject, boolean isReply) {
        setData(jsonObject, null, isReply);
    }

    public PageData(JSONObject jsonObject, JSONObject jsonObjectReply,
                    boolean isReply) {
        setData(jsonObject, jsonObjectReply, isReply);
    }

    /**
     * Order of calls matters because this method both reads and overwrites shared UDefine state.
     * If jsonObject is null, only isReply is set and every other field keeps its previous value.
     */
    public void setData(JSONObject jsonObject, JSONObject jsonObjectReply,
                        boolean isReply) {
        this.isReply = isReply;

        if (jsonObject == null) {
            return;
        }

        // BG
        strBg = UJson.getString(jsonObject, "bg", "");
        // A non-empty value with no dot becomes "", and that empty value is saved below, which
        // stops later pages from inheriting. For example, "room.png" is kept and "none" is
        // cleared. An empty value takes the last saved background.
        if (TextUtils.isEmpty(strBg) == false) {
            if (strBg.indexOf(".") < 0) {
                strBg = "";
            }
        } else {
            if (TextUtils.isEmpty(UDefine.SAVE_BG) == false) {
                strBg = UDefine.SAVE_BG;
            }
        }
        // Saved even when empty, so later pages with no "bg" key also get no background.
        UDefine.SAVE_BG = strBg;

        // CTER
        strCter = UJson.getString(jsonObject, "cter", "");
        if (TextUtils.isEmpty(strCter) == false) {
            if (strCter.indexOf(".") < 0) {
                strCter = "";
            }

        } else {
            if (this.isReply == true) {
                if (TextUtils.isEmpty(UDefine.SAVE_REPLY_CTER) == false) {
                    strCter = UDefine.SAVE_REPLY_CTER;
                }

            } else {

                if (TextUtils.isEmpty(UDefine.SAVE_CTER) == false) {
                    strCter = UDefine.SAVE_CTER;
                }
            }
        }
        // position
        nCterPos = UJson.getInt(jsonObject, "cterpos", -1);

        // -1 means the key is absent, so the saved position is used if it is not negative. Only
        // values above 2 are reset to 0; for example, 5 becomes 0.
        if (nCterPos == -1) {
            if (this.isReply == true) {
                if (UDefine.SAVE_REPLY_CTER_POS > -1) {
                    nCterPos = UDefine.SAVE_REPLY_CTER_POS;
                }
            } else {
                if (UDefine.SAVE_CTER_POS > -1) {
                    nCterPos = UDefine.SAVE_CTER_POS;
                }
            }
        } else {
            if (nCterPos > 2) {
                nCterPos = 0;
            }
        }

        // With no character, the position is forced to 0, whether it was parsed or inherited.
        if (TextUtils.isEmpty(strCter) == true) {
            nCterPos = 0;
        }

        //EXTRA
        strExtra = UJson.getString(jsonObject, "extra", "");
        if (TextUtils.isEmpty(strExtra) == false) {
            if (strExtra.indexOf(".") < 0) {
                strExtra = "";
            }
        } else {
            if (this.isReply == true) {
                if (TextUtils.isEmpty(UDefine.SAVE_REPLY_EXTRA) == false) {
                    strExtra = UDefine.SAVE_REPLY_EXTRA;
                }
            } else {
                if (TextUtils.isEmpty(UDefine.SAVE_EXTRA) == false) {
                    strExtra = UDefine.SAVE_EXTRA;
                }
            }
        }

        //extra position
        nExtraPos = UJson.getInt(jsonObject, "extrapos", -1);

        if (nExtraPos == -1) {
            if (this.isReply == true) {
                if (UDefine.SAVE_REPLY_EXTRA_POS > -1) {
                    nExtraPos = UDefine.SAVE_REPLY_EXTRA_POS;
                }
            } else {
                if (UDefine.SAVE_EXTRA_POS > -1) {
                    nExtraPos = UDefine.SAVE_EXTRA_POS;
                }
            }
        } else {
            if (nExtraPos > 2) {
                nExtraPos = 0;
            }
        }

        // Same rule as the character: an empty extra forces its position to 0.
        if (TextUtils.isEmpty(strExtra) == true) {
            nExtraPos = 0;
        }

        // EFFECT
        strEff = UJson.getString(jsonObject, "effect", "");

        if (TextUtils.isEmpty(strEff) == false) {
            if (strEff.indexOf(".") < 0) {
                strEff = "";
            }
        } else {
            if (this.isReply == true) {
                if (TextUtils.isEmpty(UDefine.SAVE_REPLY_EFFECT) == false) {
                    strEff = UDefine.SAVE_REPLY_EFFECT;
                }
            } else {
                if (TextUtils.isEmpty(UDefine.SAVE_EFFECT) == false) {
                    strEff = UDefine.SAVE_EFFECT;
                }
            }

        }

        // Runs only after character, extra and effect are all resolved, so the next page of the
        // same kind inherits exactly what this page shows.
        if (isReply == true) {
            UDefine.SAVE_REPLY_CTER = strCter;
            UDefine.SAVE_REPLY_EXTRA = strExtra;
            UDefine.SAVE_REPLY_EFFECT = strEff;
            UDefine.SAVE_REPLY_CTER_POS = nCterPos;
            UDefine.SAVE_REPLY_EXTRA_POS = nExtraPos;
        } else {
            UDefine.SAVE_CTER = strCter;
            UDefine.SAVE_EXTRA = strExtra;
            UDefine.SAVE_EFFECT = strEff;
            UDefine.SAVE_CTER_POS = nCterPos;
            UDefine.SAVE_EXTRA_POS = nExtraPos;
        }

        // BGM
        strBgm = UJson.getString(jsonObject, "bgm", "");
        if (TextUtils.isEmpty(strBgm) == false) {
            if (strBgm.indexOf(".") < 0) {
                strBgm = "";
            }
        } else {
            if (TextUtils.isEmpty(UDefine.SAVE_BGM) == false) {
                strBgm = UDefine.SAVE_BGM;
            }
        }
        // Like the background, the music slot is shared by reply and main pages.
        UDefine.SAVE_BGM = strBgm;

        // SOUND
        strSound = UJson.getString(jsonObject, "snd", "");
        // VIBRATE
        nVib = UJson.getInt(jsonObject, "vib", 0);

        // A leading "[Name]" becomes strName. For example, "[Mia]Hello[3]" gives strName "Mia" and
        // leaves "Hello[3]". If the text starts with "[" but has no "]", strName is left as it
        // was.
        String strText = UJson.getString(jsonObject, "txt", "");

        if (strText.indexOf("[") == 0) {
            if (strText.indexOf("]") > 0) {
                strName = strText.substring(1, strText.indexOf("]"));
                strText = strText.substring(strText.indexOf("]") + 1,
                        strText.length());
            }
        } else {
            strName = "";
        }

        // A "[" after the first character marks the points. The digits run from the first "[" up
        // to the last character, which is dropped. So "Hello[3]" gives points "3" and strScript
        // "Hello".
        String nPoint = "";
        if (strText.lastIndexOf("[") > 0) {
            nPoint = strText.substring(strText.indexOf("[") + 1,
                    strText.length() - 1);
            nHeartPoint = UUtil.getInteger(nPoint);
            strScript = strText.substring(0, strText.indexOf("["));
        } else {
            strScript = strText;
        }

        // Missing or zero points default to 1.
        if (nHeartPoint == 0) {
            nHeartPoint = 1;
        }

        // EVENT
        nIndex = UJson.getInt(jsonObject, "event", 0);

        // When a reply object comes with this page, it is parsed into mEventData. The reply slots
        // are then emptied, so the next reply page starts without inheriting character, extra or
        // effect.
        if (jsonObjectReply != null) {
            mEventData = new EventData(jsonObjectReply);

            UDefine.SAVE_REPLY_CTER = "";
            UDefine.SAVE_REPLY_EXTRA = "";
            UDefine.SAVE_REPLY_EFFECT = "";
            UDefine.SAVE_REPLY_CTER_POS = 0;
            UDefine.SAVE_REPLY_EXTRA_POS = 0;
        }
    }

    /**
     * Debug text covering only part of the fields: positions, effect, extra and points are left
     * out.
     */
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(" strBg : " + strBg);
        strBuffer.append("\n strBgm : " + strBgm);
        strBuffer.append("\n strCter : " + strCter);
        strBuffer.append("\n strSound : " + strSound);
        strBuffer.append("\n strName : " + strName);
        strBuffer.append("\n nVib : " + nVib);
        strBuffer.append("\n strScript : " + strScript);
        if (mEventData != null) {
            strBuffer.append("\n mEventData : " + mEventData.toString());
        }
        return strBuffer.toString();
    }
}
