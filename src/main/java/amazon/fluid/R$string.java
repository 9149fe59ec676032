package amazon.fluid;

/**
 * String resource IDs, inlined as compile-time constants. Each names a string resource, not the
 * text itself.
 */
public final class R$string {
    public static final int f_alert_state_utterance = 2131689726;
    public static final int f_audible_state_utterance = 2131689727;
    public static final int f_cancel_state_utterance = 2131689730;
    public static final int f_downloaded_state_utterance = 2131689740;
    public static final int f_floating_action_button_default_content_description = 2131689747;
    public static final int f_hd_state_utterance = 2131689762;
    public static final int f_multiple_focusable_select_item = 2131689789;
    public static final int f_multiple_focusable_select_option = 2131689790;
    public static final int f_multiple_focusable_select_row = 2131689791;
    public static final int f_play_state_utterance = 2131689812;
    /**
     * Separate es and fr variants sit beside the plain f_prime_state_utterance. Nothing in this
     * class selects between them.
     */
    public static final int f_prime_es_state_utterance = 2131689813;
    public static final int f_prime_fr_state_utterance = 2131689814;
    public static final int f_prime_state_utterance = 2131689815;
    public static final int f_readable_state_utterance = 2131689819;
    public static final int f_ready_now_state_text = 2131689820;
    public static final int f_ready_to_use_state_utterance = 2131689821;
    public static final int f_retry_state_utterance = 2131689828;
    public static final int f_selected_state_utterance = 2131689829;
    public static final int f_state_container_keep = 2131689834;
    public static final int f_state_container_new = 2131689835;
    /**
     * The percent sign is its own string resource rather than a literal in code.
     */
    public static final int f_state_container_percent_sign = 2131689836;
    public static final int f_state_container_queued = 2131689837;
    public static final int f_state_container_read = 2131689838;
    public static final int f_state_container_sample = 2131689839;
    public static final int f_state_container_saved = 2131689840;
    public static final int f_tabbar_tab_content_description = 2131689841;

    private R$string() {}
}
