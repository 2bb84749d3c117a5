package com.valmefen.cloudpower.app.utils;

import com.valmefen.cloudpower.app.bean.OrgaManaBean;

import java.util.Comparator;

/**
 * 按拼音首字母排列组织架构的行，"#" 排在最后
 */
public class OrgaManaPinyinComparator implements Comparator<OrgaManaBean> {

    @Override
    public int compare(OrgaManaBean o1, OrgaManaBean o2) {
        String a = o1.getSortLetters();
        String b = o2.getSortLetters();
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
