package edu.garvotor.d1ma3;

// Empty placeholder class used to trigger data binding code generation
public class DataBindingTriggerClass{
}
