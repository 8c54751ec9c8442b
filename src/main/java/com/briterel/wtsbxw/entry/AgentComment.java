/*
 * Plain public-field record for one comment, with every field null until set.
 */
package com.briterel.wtsbxw.entry;

public class AgentComment {
    public String avatar;
    public String nickname;
    public String agentName;
    public String commentContent;
}
