/*
 * Reports two strings as either completely the same or completely different, with no finer detail;
 * StringUtils.equals is null-safe, so two nulls count as the same.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import org.apache.commons.lang.StringUtils;

public class SimpleTextComparator extends BaseComparator<String>
{

    @Override
    public Diff compare(String str1, String str2)
    {
        if (StringUtils.equals(str1, str2))
        {
            return Diff.builder().completeSame().build();
        }
        return Diff.builder().completeDiff().build();
    }

}
