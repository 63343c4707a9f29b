package com.alvabex.impression;

/**
 * Records the impressions of one list (a view type within a category).
 */
public interface IImpressionRecorder {
}
