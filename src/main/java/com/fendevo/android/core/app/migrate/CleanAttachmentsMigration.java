/*
 * Migration step that empties the attachments held by the shared AttachmentController instance.
 */
package com.fendevo.android.core.app.migrate;

import com.fendevo.android.core.app.attachment.AttachmentController;

public class CleanAttachmentsMigration implements Migration {
    @Override
    public void migrate(MigrationController controller) {
        AttachmentController.getInstance().clean();
    }
}
