package unnamed;

import com.zensavia.nemo.Nemo;

public final class KeywordCountAction extends Action
{

    public final void execute()
    {
        StatisticsStore cacheWriter = Nemo.cacheWriter;
        String keyword = properties.getString((short)1);
        if(keyword != null)
        {
            String lowerKeyword = keyword.toLowerCase();
            Integer count = (Integer)cacheWriter.statistics.get(lowerKeyword);
            int newCount = count == null ? 1 : 1 + count.intValue();
            cacheWriter.modified = true;
            cacheWriter.statistics.put(lowerKeyword, new Integer(newCount));
        }
    }
}
