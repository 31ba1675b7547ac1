package com.nortevan.android.commons.model;

/**
 * Comment as listed by the commons CursorCommentResponse; only the type is used.
 */
public class Comment {
}
