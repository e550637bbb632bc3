/*
 * Groups resource ids into nested classes by kind: IDS holds the beta sharing feedback prompt
 * strings, and DRAWABLE holds its beta icon.
 */
package unnamed;

/**
 * Resource ids grouped by type.
 */
public final class RID {
    /**
     * Despite its name, every field here is a string id.
     */
    public static final class IDS {
        public static final int beta_sharing_feedback_prompt_body = R.string.beta_sharing_feedback_prompt_body;
        public static final int beta_sharing_feedback_prompt_give_feedback = R.string.beta_sharing_feedback_prompt_give_feedback;
        public static final int beta_sharing_feedback_prompt_no_thank_you = R.string.beta_sharing_feedback_prompt_no_thank_you;
        public static final int beta_sharing_feedback_prompt_title = R.string.beta_sharing_feedback_prompt_title;
    }
    public static final class DRAWABLE {
        public static final int ic_beta = R.drawable.ic_beta;
    }
}
