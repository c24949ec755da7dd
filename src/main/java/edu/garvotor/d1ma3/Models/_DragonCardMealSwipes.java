package edu.garvotor.d1ma3.Models;

/**
 * Swipe array with a primitive LastRefreshed, which reads 0 rather than null when absent.
 */
public class _DragonCardMealSwipes {
    public _MealSwipe[] Data;
    public long LastRefreshed;
}
