/*
 * Persists one Java-serializable model in a single file at a fixed path: save overwrites the file
 * with the serialized object, load reads it back, and delete removes it. Exceptions from opening,
 * reading or writing do not reach the caller: load reports them as null, and save ends quietly.
 */
package com.zenvozo.kadastr.order_info.service

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

open class FileSerializeService<SerializableModel: Serializable>(private val _filePath: String) {

    // ------------------------------------------------------------------------------//

    fun load(): SerializableModel? {

        try {
            val fis = FileInputStream(_filePath)
            var ois: ObjectInputStream? = null
            var serializable: Serializable? = null

            try {
                ois = ObjectInputStream(fis)
                // An object that is not Serializable becomes null here, so load returns null for
                // it.
                serializable = ois.readObject() as? Serializable

            } catch (ex: Throwable) {
                // Any failure while reading yields no model
                ois?.close()
                return null
            }

            ois?.close()
            // Generic types are erased at runtime, so this cast is not checked here; a wrong
            // stored type only fails where the caller uses the result.
            return serializable as SerializableModel?

        } catch (ex: Exception) {}

        return null
    }

    // ------------------------------------------------------------------------------//

    fun save(model: SerializableModel) {

        try {
            val file = FileOutputStream(_filePath)
            val objectOutputStream = ObjectOutputStream(file)

            objectOutputStream.writeObject(model)
            objectOutputStream.close()

        } catch (ex: Exception) { }
    }

    // ------------------------------------------------------------------------------//

    fun delete() {

        val file = File(_filePath)

        // A file that does not exist needs no deletion.
        if (!file.exists()) {
            return
        }

        file.delete()

    }

    // ------------------------------------------------------------------------------//
}
