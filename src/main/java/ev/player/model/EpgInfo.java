package ev.player.model;

import com.solvetia.ai.iplay.model.EpgItem;

import java.util.List;

/**
 * One day's EPG file <alias>/<yyyyMMdd>.json (Gson).
 */
public class EpgInfo {
    private List<EpgItem> epgList;

    public List<EpgItem> getEpgList() {
        return epgList;
    }
}
