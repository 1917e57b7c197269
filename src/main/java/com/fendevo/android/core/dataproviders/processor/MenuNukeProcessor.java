package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.Menu;

/**
 * Removes the stored contents of a menu; one nested key per menu type.
 */
public interface MenuNukeProcessor {

    interface MessageNukeProcessor extends MenuNukeProcessor {
    }

    interface EventNukeProcessor extends MenuNukeProcessor {
    }

    interface ContactNukeProcessor extends MenuNukeProcessor {
    }

    interface LocationNukeProcessor extends MenuNukeProcessor {
    }

    interface MediaStreamNukeProcessor extends MenuNukeProcessor {
    }

    interface LinkNukeProcessor extends MenuNukeProcessor {
    }

    void nukeMenu(Menu menu);
}
