/*
 * Holds one analytics event's ids, creation time and payload, and turns them into a map for
 * reporting. toString serialises that map with Hashon, and toMap only fills it when both duid and
 * userId are non-empty.
 */
package com.mob.analysdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.analysdk.request.Logger;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class ReportEvent {
    public String duid;
    public String userId;
    public long createTime;
    public HashMap<String, Object> data;
    {
        // Milliseconds since boot, counting deep sleep, taken when the object is built; it is not
        // wall-clock time.
        createTime=SystemClock.elapsedRealtime();
    }

    /**
     * 生成上报用的map，缺少duid或userId时返回空map
     * @return 事件数据map
     */
    public HashMap<String,Object> toMap() {
        HashMap<String,Object> map=new HashMap<String, Object>();
        //验证duid
        if (TextUtils.isEmpty(this.duid) || TextUtils.isEmpty(this.userId)) {
            // An event missing either id yields an empty map, so toString then gives the
            // serialisation of an empty map.
            return map;
        }
        try {
            map.put("userId",userId);
            map.put("duid",this.duid);
            map.put("timestamp", this.createTime);
            if (this.data != null) {
                map.put("data", this.data);
            }
            return map;
        } catch (Throwable t) {
            Logger.getInstance().w(t);
        }
        return map;
    }
    @Override
    public String toString() {
        Hashon hashon=new Hashon();
        return hashon.fromHashMap(this.toMap());
    }

}
