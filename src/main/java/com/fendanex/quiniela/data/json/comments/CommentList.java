/*
 * Wraps a list of Comment entries with no other fields.
 */
package com.fendanex.quiniela.data.json.comments;

import java.util.ArrayList;

public class CommentList {
    public ArrayList<Comment> comments;
}
