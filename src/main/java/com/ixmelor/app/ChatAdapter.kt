package com.ixmelor.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixmelor.app.databinding.ItemChatMessageBinding

/**
 * Shows each message in item_chat_message: a user message on the right, an AI reply on the left.
 * The list is the caller's, so its notify calls keep the rows in step.
 */
class ChatAdapter(private val messages: List<ChatMessage>) :
    RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        // Both sides are set on every bind because holders are recycled.
        holder.binding.layoutUserMessage.visibility = if (message.isUser) View.VISIBLE else View.GONE
        holder.binding.layoutAiMessage.visibility = if (message.isUser) View.GONE else View.VISIBLE
        if (message.isUser) {
            holder.binding.tvUserMessage.text = message.content
        } else {
            holder.binding.tvAiMessage.text = message.content
        }
    }

    override fun getItemCount() = messages.size
}
