package adapters

import callable.ArrayFunction

/** Holds the function that a dispatcher's apply hands its argument to. */
class FunctionAdapter(@JvmField val function: ArrayFunction)
