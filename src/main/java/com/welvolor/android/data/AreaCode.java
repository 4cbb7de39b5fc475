/*
 * Holds an area's name and dialing code; toString prints name "A" with code "44" as A(+44), and
 * the bare name when the code is empty, as in the other-area entry.
 */
package com.welvolor.android.data;

import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.utils.BRUtils;

public class AreaCode {
    private String name;
    private String code;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return BRUtils.isNotEmpty(code) ? String.format("%s(+%s)", name, getCode()) : name;
    }

    public static AreaCode createOtherArea() {
        AreaCode area = new AreaCode();
        area.name = AppContextHolder.getContext().getString(R.string.welvolor_area_other);
        area.code = "";
        return area;
    }

    /**
     * Only the name is lowercased, so the keyword must already be lowercase to match names.
     */
    public boolean matches(String keyword) {
        return BRUtils.fmtNull(name).toLowerCase().contains(keyword) || BRUtils.fmtNull(code).contains(keyword);
    }
}
