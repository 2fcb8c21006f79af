package com.ixmelor.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixmelor.app.databinding.ItemTaskCardBinding

/**
 * Task rows from item_task_card. A tap on the card or on its action button hands the task to
 * onClick.
 */
class TaskAdapter(
    private val tasks: MutableList<TaskItem>,
    private val onClick: (TaskItem) -> Unit
) : RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemTaskCardBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateTasks(newTasks: List<TaskItem>) {
        tasks.clear()
        tasks.addAll(newTasks)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemTaskCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = tasks[position]
        with(holder.binding) {
            taskIcon.setImageResource(task.icon)
            iconContainer.setBackgroundResource(task.iconBg)
            taskTitle.text = task.title
            taskDesc.text = task.desc
            // Only a task with a reward shows one; holders are recycled, so GONE is set too.
            taskReward.visibility = if (task.reward > 0) View.VISIBLE else View.GONE
            taskReward.text = "+${task.reward}金币"
            btnAction.text = task.actionText
            btnAction.setOnClickListener { onClick(task) }
            root.setOnClickListener { onClick(task) }
        }
    }

    override fun getItemCount() = tasks.size
}
