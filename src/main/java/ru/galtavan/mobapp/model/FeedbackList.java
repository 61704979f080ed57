/*
 * A concrete ArrayList whose elements are Review, not Feedback.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class FeedbackList extends ArrayList<Review> {
    private static final long serialVersionUID = 1L;
}
