package unnamed

// Repeats each member as many times as its count says.
fun List<ProtoBody.CountedMember>.expand(): List<ProtoBody.CountedMember>
        = ArrayList<ProtoBody.CountedMember>().apply {
            ensureCapacity(this@expand.size)
            for (c in this@expand) {
                // A count of zero or below adds nothing. Each repeat is the same instance, not a
                // copy.
                val count = c.repeatCount()
                (0 until count).forEach { add(c) }
            }
            trimToSize()
        }
