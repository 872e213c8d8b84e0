/*
 * Declares an empty package-private class with no fields or methods.
 */
package nl.zenvaro.util.thread;

class WorkerThread$1 {}
