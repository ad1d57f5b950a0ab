/*
 * Holds four consecutive int ids, 0x7f140000 to 0x7f140003, one per XML resource, in name order.
 */
package com.belnofen.click.ido.screenshot;

public final class R$xml {
    public static final int filepaths = 0x7f140000;

    public static final int network_config = 0x7f140001;

    public static final int network_security_config = 0x7f140002;

    public static final int tt_file_paths = 0x7f140003;

    private R$xml() {
    }
}
